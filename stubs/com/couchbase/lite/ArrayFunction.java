// Stand-in for Couchbase Lite's ArrayFunction: only CONTAINS.
package com.couchbase.lite;

import java.util.List;

public final class ArrayFunction {
  private ArrayFunction() {}

  public static Expression contains(Expression array, Expression value) {
    return Expression.of(row -> {
      Object list = array.evaluate(row);
      Object wanted = value.evaluate(row);
      if (!(list instanceof List)) return false;
      for (Object element : (List<?>) list) {
        Integer c = Values.compare(element, wanted, null);
        if (c != null && c == 0) return true;
      }
      return false;
    });
  }
}
