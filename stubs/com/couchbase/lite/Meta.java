// Stand-in for Couchbase Lite's Meta: only the document ID.
package com.couchbase.lite;

public final class Meta {
  public static final MetaExpression id = new MetaExpression(null);

  private Meta() {}
}
