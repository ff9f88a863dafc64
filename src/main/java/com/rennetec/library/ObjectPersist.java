/*
 * Stores and loads single serialized objects in files named by a key. From API 21 the file sits in
 * the no-backup files directory, which the platform leaves out of backups; earlier versions use
 * the app's private files directory. The protected factories let the SDK level, file creation and
 * stream types be replaced.
 */
package com.rennetec.library;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ObjectPersist {
  Context context;
  File file;
  FileOutputStream out;
  FileInputStream ins;

  public ObjectPersist(Context context) {
    this.context = context;
  }

  protected int getSdkVersion() {
    return Build.VERSION.SDK_INT;
  }

  protected ObjectPersistReader createReader(FileInputStream ins) throws IOException {
    return new ObjectPersistReader(this, ins);
  }

  protected ObjectPersistWriter createWriter(FileOutputStream out) throws IOException {
    return new ObjectPersistWriter(this, out);
  }

  /**
   * A missing file is rethrown without logging, other failures logged when debug logging is on;
   * sneakyThrow then lets checked IOException reach callers although only ClassNotFoundException
   * is declared.
   */
  public Object readObject(String key) throws ClassNotFoundException {
    try {
      Object ret = null;
      ObjectPersistReader ois = null;

      try {
        if (getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
          ins = openInput(this.context.getNoBackupFilesDir() + File.separator + key);
        } else {
          ins = this.context.openFileInput(key);
        }
        ois = createReader(ins);
        ret = ois.readObject();
      } catch (FileNotFoundException ex) {
        throw ex;
      } catch (Exception ex) {
        if (ProximitySettings.debugLogging)
          Log.e("ProximitySDK", "SWObjectPersist.readObject for key " + key + " failed. " + ex.getMessage());
        throw ex;
      } finally {
        // The wrapper is closed before the raw stream; closing a FileInputStream that is already
        // closed has no effect.
        if (ois != null)
          ois.close();
        if (ins != null)
          ins.close();
      }
      return ret;
    } catch (Throwable thrown) {
      // checked exceptions are passed on unchanged without being declared
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Replaces the whole file. Rethrowing the caught Exception compiles with only IOException
   * declared because the rethrow keeps the precise checked type.
   */
  public void writeObject(String key, Object object) throws IOException {
    ObjectPersistWriter oos = null;
    try {
      if (getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
        out = openOutput(this.context.getNoBackupFilesDir() + File.separator + key);
      } else {
        out = this.context.openFileOutput(key, Context.MODE_PRIVATE);
      }

      oos = createWriter(out);
      oos.writeObject(object);
    } catch (Exception ex) {
      if (ProximitySettings.debugLogging)
        Log.e("ProximitySDK", "SWObjectPersist.writeObject for key " + key + " failed. " + ex.getMessage());
      throw ex;
    } finally {
      if (oos != null)
        oos.close();
      if (out != null)
        out.close();
    }
  }

  public void deleteObject(String key) {
    if (getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
      file = createFile(this.context.getNoBackupFilesDir() + File.separator + key);
    } else {
      file = createFile(key);
    }
    // The boolean result is ignored, so deleting a missing key is silent.
    file.delete();
  }

  protected File createFile(String key) {
    return new File(key);
  }


  protected FileInputStream openInput(String key) throws FileNotFoundException {
    return new FileInputStream(new File(key));
  }

  protected FileOutputStream openOutput(String key) throws FileNotFoundException {
    return new FileOutputStream(new File(key));
  }

  /**
   * Erasure makes the cast to T unchecked, so any Throwable escapes without a declaration; it
   * never returns, and the RuntimeException type lets callers write throw.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
