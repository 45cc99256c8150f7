// Stand-in for Couchbase Lite's FullTextIndexItem: one full-text indexed property.
package com.couchbase.lite;

public class FullTextIndexItem {
  final String property;

  private FullTextIndexItem(String property) {
    this.property = property;
  }

  public static FullTextIndexItem property(String property) {
    return new FullTextIndexItem(property);
  }
}
