// Stand-in for Couchbase Lite's VariableExpression: an array element bound by ANY/EVERY; a dotted
// name ("v.channel") reads a key of the bound element.
package com.couchbase.lite;

public class VariableExpression extends Expression {
  final String name;

  VariableExpression(String name) {
    this.name = name;
  }

  @Override
  Object evaluate(Row row) {
    String[] keys = name.split("\\.");
    return Values.path(row.variable(keys[0]), keys, 1);
  }
}
