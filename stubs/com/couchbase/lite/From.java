// Stand-in for Couchbase Lite's From: the FROM clause and what may follow it.
package com.couchbase.lite;

public class From extends AbstractQuery {
  From(Spec spec) { super(spec); }

  public Joins join(Join... joins) { return joinClause(joins); }

  public Where where(Expression expression) { return whereClause(expression); }

  public GroupBy groupBy(Expression... expressions) { return groupByClause(expressions); }

  public OrderBy orderBy(Ordering... orderings) { return orderByClause(orderings); }

  public Limit limit(Expression limit) { return limitClause(limit, null); }

  public Limit limit(Expression limit, Expression offset) { return limitClause(limit, offset); }
}
