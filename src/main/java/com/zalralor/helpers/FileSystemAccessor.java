package com.zalralor.helpers;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This class is used as a utility for persisting objects to the file
 * system.
 */
public class FileSystemAccessor {
  public static final String TAG = FileSystemAccessor.class.getName();

  private static FileSystemAccessor instance;

  private FileSystemAccessor() {
  }

  /**
   * @return the shared instance of this object; ALWAYS use this method to access the class.
   */
  public static FileSystemAccessor get() {
    // Created lazily on the first call; the class holds no other state.
    if (instance == null) {
      instance = new FileSystemAccessor();
    }

    return instance;
  }

  /**
   * Returns the object saved initially in the named file from which the raw
   * data will be read from.
   *
   * @param fileDataUnMarshalName the file name to identify the data from.
   * @return - an object from the file system, or null on failure.
   */
  public Object getReadFileToObject(final String fileDataUnMarshalName) {
    // Null stands for any failure, including a missing file or stored data that no longer matches
    // its class, so callers must read null as "nothing saved".
    Object objectMarshalled = null;

    try {
      final FileInputStream fis = App.get().openFileInput(fileDataUnMarshalName);
      final ObjectInputStream ois = new ObjectInputStream(fis);
      objectMarshalled = ois.readObject();
      ois.close();
    } catch (final Exception fioe) {
      L.w(TAG, "Exception accessing disk", fioe);
    }

    return objectMarshalled;
  }

  /**
   * Serializes an object and saves it to a named file.
   *
   * @param fileDataMarshalName - String value to identify the file and data, for later retrieval when read back from
   *                            the file system.
   * @param objectToMarshall    - the object to save to the file.
   * @return - a boolean indicating success or failure of the operation of
   * saving the object to the file system, returns true if successful,
   * otherwise false
   */
  public boolean putObjectToFile(final String fileDataMarshalName,
                                 final Object objectToMarshall) {
    boolean isSuccess = true;

    try {
      // MODE_PRIVATE replaces any existing file of that name. The object must be Serializable, or
      // writing fails and false is returned.
      final FileOutputStream fos = App.get().openFileOutput(fileDataMarshalName, Context.MODE_PRIVATE);
      final ObjectOutputStream oos = new ObjectOutputStream(fos);
      oos.writeObject(objectToMarshall);
      oos.close();
    } catch (final Exception e) {
      isSuccess = false;
      // The file name doubles as the log tag.
      L.e(fileDataMarshalName, "Error putting object to file", e);
    }

    return isSuccess;
  }
}
