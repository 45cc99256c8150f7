// Part of the Couchbase Lite stand-in: how query values compare, sort and count as true.
package com.couchbase.lite;

import java.util.List;

final class Values {
  private Values() {}

  /** Sort order across types: missing/null, booleans, numbers, strings, arrays, dictionaries. */
  private static int rank(Object v) {
    if (v == null) return 0;
    if (v instanceof Boolean) return 1;
    if (v instanceof Number) return 2;
    if (v instanceof String) return 3;
    if (v instanceof List) return 4;
    return 5;
  }

  /** Null when either side is null or missing (then no comparison holds). */
  static Integer compare(Object a, Object b, Collation collation) {
    if (a == null || b == null) return null;
    return order(a, b, collation);
  }

  static int order(Object a, Object b, Collation collation) {
    int ra = rank(a);
    int rb = rank(b);
    if (ra != rb) return Integer.compare(ra, rb);
    switch (ra) {
      case 0: return 0;
      case 1: return Boolean.compare((Boolean) a, (Boolean) b);
      case 2: return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
      case 3: return collation == null ? ((String) a).compareTo((String) b) : collation.compare((String) a, (String) b);
      case 4:
        List<?> la = (List<?>) a;
        List<?> lb = (List<?>) b;
        for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
          int c = order(la.get(i), lb.get(i), collation);
          if (c != 0) return c;
        }
        return Integer.compare(la.size(), lb.size());
      default:
        return a.equals(b) ? 0 : a.toString().compareTo(b.toString());
    }
  }

  static boolean truthy(Object v) {
    if (v instanceof Boolean) return (Boolean) v;
    if (v instanceof Number) return ((Number) v).doubleValue() != 0;
    return false;
  }

  /** Reads a dotted key path ("a.b") inside a value. */
  static Object path(Object value, String[] keys, int from) {
    for (int i = from; i < keys.length && value != null; i++) {
      value = value instanceof java.util.Map ? ((java.util.Map<?, ?>) value).get(keys[i]) : null;
    }
    return value;
  }
}
