// Stand-in for Couchbase Lite's Join: JOIN / INNER JOIN / LEFT OUTER JOIN ... ON, and CROSS JOIN.
package com.couchbase.lite;

public class Join {
  final DataSource source;
  final boolean leftOuter;
  Expression on;

  Join(DataSource source, boolean leftOuter) {
    this.source = source;
    this.leftOuter = leftOuter;
  }

  public static On join(DataSource source) { return new On(source, false); }

  public static On innerJoin(DataSource source) { return new On(source, false); }

  public static On leftOuterJoin(DataSource source) { return new On(source, true); }

  public static Join crossJoin(DataSource source) { return new Join(source, false); }

  public static class On extends Join {
    On(DataSource source, boolean leftOuter) {
      super(source, leftOuter);
    }

    public Join on(Expression expression) {
      this.on = expression;
      return this;
    }
  }
}
