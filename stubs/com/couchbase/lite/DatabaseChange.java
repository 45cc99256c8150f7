// Stand-in for Couchbase Lite's DatabaseChange: the database and the IDs of the changed documents.
package com.couchbase.lite;

import java.util.List;

public class DatabaseChange {
  private final Database database;
  private final List<String> documentIDs;

  DatabaseChange(Database database, List<String> documentIDs) {
    this.database = database;
    this.documentIDs = documentIDs;
  }

  public Database getDatabase() { return database; }

  public List<String> getDocumentIDs() { return documentIDs; }
}
