// Stand-in for Couchbase Lite's Result: one row, its columns by index and by name.
package com.couchbase.lite;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Result {
  private final List<String> keys;
  private final List<Object> values;

  Result(List<String> keys, List<Object> values) {
    this.keys = keys;
    this.values = values;
  }

  public int count() { return values.size(); }

  public List<String> getKeys() { return keys; }

  public Object getValue(int index) { return values.get(index); }

  public String getString(int index) {
    Object value = values.get(index);
    return value instanceof String ? (String) value : null;
  }

  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    for (int i = 0; i < keys.size(); i++) map.put(keys.get(i), values.get(i));
    return map;
  }

  List<Object> values() { return values; }
}
