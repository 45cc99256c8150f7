// Stand-in for Couchbase Lite's DatabaseConfiguration: only the members this app calls.
package com.couchbase.lite;

public class DatabaseConfiguration {
  private String directory = CouchbaseLite.defaultDirectory();
  private EncryptionKey encryptionKey;

  public String getDirectory() { return directory; }

  public DatabaseConfiguration setDirectory(String directory) {
    this.directory = directory;
    return this;
  }

  public DatabaseConfiguration setEncryptionKey(EncryptionKey encryptionKey) {
    this.encryptionKey = encryptionKey;
    return this;
  }

  /**
   * This getter is package-private here, whereas Couchbase Lite Enterprise Edition makes it
   * public.
   */
  EncryptionKey getEncryptionKey() { return encryptionKey; }
}
