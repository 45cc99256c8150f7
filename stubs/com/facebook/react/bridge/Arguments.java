// Stand-in for React Native's Arguments: makes bridge maps and arrays, and turns plain Java values
// into JavaScript values (numbers become doubles, maps and lists become bridge maps and arrays).
package com.facebook.react.bridge;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableArray createArray() {
    return new WritableNativeArray();
  }

  public static WritableMap makeNativeMap(Map<String, Object> map) {
    WritableMap result = createMap();
    if (map == null) return result;
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      putValue(result, entry.getKey(), fromJava(entry.getValue()));
    }
    return result;
  }

  public static WritableArray makeNativeArray(List<?> list) {
    WritableArray result = createArray();
    if (list == null) return result;
    for (Object value : list) {
      Object js = fromJava(value);
      if (js == null) result.pushNull();
      else if (js instanceof Boolean) result.pushBoolean((Boolean) js);
      else if (js instanceof Double) result.pushDouble((Double) js);
      else if (js instanceof String) result.pushString((String) js);
      else if (js instanceof ReadableMap) result.pushMap((ReadableMap) js);
      else result.pushArray((ReadableArray) js);
    }
    return result;
  }

  private static void putValue(WritableMap map, String key, Object js) {
    if (js == null) map.putNull(key);
    else if (js instanceof Boolean) map.putBoolean(key, (Boolean) js);
    else if (js instanceof Double) map.putDouble(key, (Double) js);
    else if (js instanceof String) map.putString(key, (String) js);
    else if (js instanceof ReadableMap) map.putMap(key, (ReadableMap) js);
    else map.putArray(key, (ReadableArray) js);
  }

  /** A Java value as JavaScript holds it. */
  @SuppressWarnings("unchecked")
  static Object fromJava(Object value) {
    // Bundles and primitive arrays such as int[] throw here, while React Native's Arguments
    // converts both.
    if (value == null || value instanceof Boolean || value instanceof String
        || value instanceof ReadableMap || value instanceof ReadableArray) {
      return value;
    }
    if (value instanceof Number) return ((Number) value).doubleValue();
    if (value instanceof Character || value instanceof Enum) return value.toString();
    if (value instanceof Map) return makeNativeMap((Map<String, Object>) value);
    if (value instanceof Collection) return makeNativeArray(new java.util.ArrayList<>((Collection<?>) value));
    if (value instanceof Object[]) return makeNativeArray(java.util.Arrays.asList((Object[]) value));
    throw new IllegalArgumentException("Cannot pass " + value.getClass().getName() + " to JavaScript");
  }

  /** A JavaScript value as plain Java (HashMap, ArrayList, Double, String, Boolean). */
  static Object toJava(Object value) {
    if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
    if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
    return value;
  }
}
