// Stand-in for Couchbase Lite's QueryBuilder: SELECT and SELECT DISTINCT.
package com.couchbase.lite;

public final class QueryBuilder {
  private QueryBuilder() {}

  public static Select select(SelectResult... results) {
    return new Select(false, results);
  }

  public static Select selectDistinct(SelectResult... results) {
    return new Select(true, results);
  }
}
