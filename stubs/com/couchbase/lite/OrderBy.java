// Stand-in for Couchbase Lite's OrderBy: the ORDER BY clause and what may follow it.
package com.couchbase.lite;

public class OrderBy extends AbstractQuery {
  OrderBy(Spec spec) { super(spec); }

  public Limit limit(Expression limit) { return limitClause(limit, null); }

  public Limit limit(Expression limit, Expression offset) { return limitClause(limit, offset); }
}
