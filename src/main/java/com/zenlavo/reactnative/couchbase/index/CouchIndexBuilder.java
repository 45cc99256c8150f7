/*
 * Builds a Couchbase Lite index definition from a React Native array of property names, either a
 * value index or a full-text index, with one index item per name in array order. An empty array
 * yields null instead of an index, so callers must check the result before creating anything.
 */
package com.zenlavo.reactnative.couchbase.index;

import com.couchbase.lite.FullTextIndex;
import com.couchbase.lite.FullTextIndexItem;
import com.couchbase.lite.IndexBuilder;
import com.couchbase.lite.ValueIndex;
import com.couchbase.lite.ValueIndexItem;
import com.facebook.react.bridge.ReadableArray;

import java.util.ArrayList;
import java.util.List;

public class CouchIndexBuilder {

    public static ValueIndex buildIndex(ReadableArray properties) {
        List<ValueIndexItem> items = new ArrayList<>();
        for (int i = 0; i < properties.size(); i++) {
            items.add(ValueIndexItem.property(properties.getString(i)));
        }

        if (items.size() == 0) {
            return null;
        }

        return IndexBuilder.valueIndex(items.toArray(new ValueIndexItem[items.size()]));
    }

    public static FullTextIndex buildFullTextIndex(ReadableArray properties) {
        List<FullTextIndexItem> items = new ArrayList<>();
        for (int i = 0; i < properties.size(); i++) {
            items.add(FullTextIndexItem.property(properties.getString(i)));
        }

        if (items.size() == 0) {
            return null;
        }

        // Full-text matching through this index disregards accents, so a search for "cafe" also
        // finds "café".
        return IndexBuilder.fullTextIndex(items.toArray(new FullTextIndexItem[items.size()])).ignoreAccents(true);
    }
}
