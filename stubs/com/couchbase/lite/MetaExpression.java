// Stand-in for Couchbase Lite's MetaExpression: the document ID, optionally of an aliased source.
package com.couchbase.lite;

public class MetaExpression extends Expression {
  private final String from;

  MetaExpression(String from) {
    this.from = from;
  }

  public MetaExpression from(String alias) {
    return new MetaExpression(alias);
  }

  @Override
  Object evaluate(Row row) {
    Document document = row.source(from);
    return document == null ? null : document.getId();
  }
}
