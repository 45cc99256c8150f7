// Stand-in for Couchbase Lite's FullTextIndex: the properties whose words MATCH searches.
package com.couchbase.lite;

import java.util.List;

public class FullTextIndex extends Index {
  boolean ignoreAccents;

  FullTextIndex(List<String> properties) {
    super(properties);
  }

  public FullTextIndex ignoreAccents(boolean ignoreAccents) {
    this.ignoreAccents = ignoreAccents;
    return this;
  }
}
