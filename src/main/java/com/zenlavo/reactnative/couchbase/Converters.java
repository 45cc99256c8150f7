/*
 * Package-private helpers between React bridge types and Couchbase Lite types. Java maps and lists
 * become bridge maps and arrays through Arguments, and a query's rows become an array of row maps.
 * A bridge map becomes a mutable document under the given id.
 */
package com.zenlavo.reactnative.couchbase;

import com.couchbase.lite.MutableDocument;
import com.couchbase.lite.Result;
import com.couchbase.lite.ResultSet;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converts between bridge maps and arrays, Java maps and lists, query result sets and documents.
 */
class Converters {

    static WritableMap mapToWritableMap(Map<String, Object> map) {
        return Arguments.makeNativeMap(map);
    }

    static WritableArray listToArray(List<?> list) {
        return Arguments.makeNativeArray(list);
    }

    /**
     * Each result row becomes a map of its column names to their values.
     */
    static WritableArray resultSetToArray(ResultSet resultSet) {
        List<Object> rows = new ArrayList<>();
        for (Result result : resultSet) {
            // Each row's map is keyed by its result column names. Example: a query selecting name
            // and age gives one {name, age} map per row.
            rows.add(result.toMap());
        }
        // An empty result set gives an empty array.
        return Arguments.makeNativeArray(rows);
    }

    static MutableDocument mapToDocument(ReadableMap map, String id) {
        // toHashMap turns the bridge map into plain Java values, which become the document's
        // properties.
        return new MutableDocument(id, map.toHashMap());
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> toList(ReadableArray array) {
        // The cast is unchecked, so a wrong T fails only where an element is later used as T.
        return (List<T>) array.toArrayList();
    }
}
