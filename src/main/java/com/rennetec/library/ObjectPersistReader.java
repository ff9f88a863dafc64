/*
 * Thin wrapper over Java deserialization; constructing the ObjectInputStream reads the stream
 * header, so an empty or corrupt file fails with IOException here.
 */
package com.rennetec.library;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class ObjectPersistReader {
  private ObjectInputStream ins;
  final ObjectPersist owner;

  public ObjectPersistReader(ObjectPersist owner, FileInputStream ins) throws IOException {
    this.owner = owner;
    this.ins = new ObjectInputStream(ins);
  }

  public Object readObject() throws IOException, ClassNotFoundException {

    return this.ins.readObject();
  }

  public void close() throws IOException {
    this.ins.close();
  }
}
