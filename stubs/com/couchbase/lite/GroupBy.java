// Stand-in for Couchbase Lite's GroupBy: the GROUP BY clause and what may follow it.
package com.couchbase.lite;

public class GroupBy extends AbstractQuery {
  GroupBy(Spec spec) { super(spec); }

  public OrderBy orderBy(Ordering... orderings) { return orderByClause(orderings); }

  public Limit limit(Expression limit) { return limitClause(limit, null); }

  public Limit limit(Expression limit, Expression offset) { return limitClause(limit, offset); }
}
