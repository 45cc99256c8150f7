// Stand-in for Couchbase Lite's DataSource: a database, optionally under an alias.
package com.couchbase.lite;

public class DataSource {
  final Database database;
  final String alias;

  DataSource(Database database, String alias) {
    this.database = database;
    this.alias = alias;
  }

  public static As database(Database database) {
    return new As(database);
  }

  public static class As extends DataSource {
    As(Database database) {
      super(database, null);
    }

    public DataSource as(String alias) {
      return new DataSource(database, alias);
    }
  }
}
