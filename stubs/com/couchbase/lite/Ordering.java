// Stand-in for Couchbase Lite's Ordering: an expression to sort by, ascending unless descending.
package com.couchbase.lite;

public class Ordering {
  final Expression expression;
  boolean descending;

  Ordering(Expression expression) {
    this.expression = expression;
  }

  public static SortOrder expression(Expression expression) {
    return new SortOrder(expression);
  }

  public static class SortOrder extends Ordering {
    SortOrder(Expression expression) {
      super(expression);
    }

    public Ordering ascending() {
      this.descending = false;
      return this;
    }

    public Ordering descending() {
      this.descending = true;
      return this;
    }
  }
}
