// Stand-in for Couchbase Lite's ArrayExpression: ANY / EVERY ... IN ... SATISFIES.
package com.couchbase.lite;

public final class ArrayExpression {
  private ArrayExpression() {}

  public static VariableExpression variable(String name) {
    return new VariableExpression(name);
  }

  public static ArrayExpressionIn any(VariableExpression variable) {
    return new ArrayExpressionIn(variable, false);
  }

  public static ArrayExpressionIn every(VariableExpression variable) {
    return new ArrayExpressionIn(variable, true);
  }
}
