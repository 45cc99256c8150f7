// Stand-in for Couchbase Lite's ArrayExpressionSatisfies: true when any (or every) element of the
// array, bound to the variable, satisfies the condition.
package com.couchbase.lite;

import java.util.List;

public final class ArrayExpressionSatisfies {
  private final VariableExpression variable;
  private final boolean every;
  private final Expression array;

  ArrayExpressionSatisfies(VariableExpression variable, boolean every, Expression array) {
    this.variable = variable;
    this.every = every;
    this.array = array;
  }

  public Expression satisfies(Expression condition) {
    return Expression.of(row -> {
      Object value = array.evaluate(row);
      if (!(value instanceof List)) return false;
      for (Object element : (List<?>) value) {
        if (Values.truthy(condition.evaluate(row.bind(variable.name, element))) != every) return !every;
      }
      return every;
    });
  }
}
