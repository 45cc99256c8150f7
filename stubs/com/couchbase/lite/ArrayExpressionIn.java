// Stand-in for Couchbase Lite's ArrayExpressionIn: the IN step of ANY/EVERY.
package com.couchbase.lite;

public final class ArrayExpressionIn {
  private final VariableExpression variable;
  private final boolean every;

  ArrayExpressionIn(VariableExpression variable, boolean every) {
    this.variable = variable;
    this.every = every;
  }

  public ArrayExpressionSatisfies in(Expression array) {
    return new ArrayExpressionSatisfies(variable, every, array);
  }
}
