// Stand-in for Couchbase Lite's PropertyExpression: a (dotted) document property, optionally of
// an aliased data source.
package com.couchbase.lite;

public class PropertyExpression extends Expression {
  final String property;
  private final String from;

  PropertyExpression(String property, String from) {
    this.property = property;
    this.from = from;
  }

  public PropertyExpression from(String alias) {
    return new PropertyExpression(property, alias);
  }

  @Override
  Object evaluate(Row row) {
    Document document = row.source(from);
    return document == null ? null : Values.path(document.data, property.split("\\."), 0);
  }

  String columnName() {
    return property.substring(property.lastIndexOf('.') + 1);
  }
}
