/*
 * Thin wrapper over Java serialization; the ObjectOutputStream writes its header on construction,
 * and close flushes it and closes the file stream.
 */
package com.rennetec.library;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class ObjectPersistWriter {
  private ObjectOutputStream out;
  final ObjectPersist owner;

  public ObjectPersistWriter(ObjectPersist owner, FileOutputStream out) throws IOException {
    this.owner = owner;
    this.out  = new ObjectOutputStream(out);
  }

  public void close() throws IOException {
    this.out.close();
  }

  public void writeObject(Object item) throws IOException {
    this.out.writeObject(item);
  }
}
