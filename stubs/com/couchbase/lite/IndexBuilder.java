// Stand-in for Couchbase Lite's IndexBuilder: only the members this app calls.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;

public final class IndexBuilder {
  private IndexBuilder() {}

  public static ValueIndex valueIndex(ValueIndexItem... items) {
    List<String> properties = new ArrayList<>();
    for (ValueIndexItem item : items) properties.add(item.property);
    return new ValueIndex(properties);
  }

  public static FullTextIndex fullTextIndex(FullTextIndexItem... items) {
    List<String> properties = new ArrayList<>();
    for (FullTextIndexItem item : items) properties.add(item.property);
    return new FullTextIndex(properties);
  }
}
