// Stand-in for Couchbase Lite's Where: the WHERE clause and what may follow it.
package com.couchbase.lite;

public class Where extends AbstractQuery {
  Where(Spec spec) { super(spec); }

  public GroupBy groupBy(Expression... expressions) { return groupByClause(expressions); }

  public OrderBy orderBy(Ordering... orderings) { return orderByClause(orderings); }

  public Limit limit(Expression limit) { return limitClause(limit, null); }

  public Limit limit(Expression limit, Expression offset) { return limitClause(limit, offset); }
}
