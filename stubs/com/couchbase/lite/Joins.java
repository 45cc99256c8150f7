// Stand-in for Couchbase Lite's Joins: the JOIN clauses and what may follow them.
package com.couchbase.lite;

public class Joins extends AbstractQuery {
  Joins(Spec spec) { super(spec); }

  public Where where(Expression expression) { return whereClause(expression); }

  public OrderBy orderBy(Ordering... orderings) { return orderByClause(orderings); }

  public Limit limit(Expression limit) { return limitClause(limit, null); }

  public Limit limit(Expression limit, Expression offset) { return limitClause(limit, offset); }
}
