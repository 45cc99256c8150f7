// Stand-in for Couchbase Lite's ValueIndex: the indexed properties, in order.
package com.couchbase.lite;

import java.util.List;

public class ValueIndex extends Index {
  ValueIndex(List<String> properties) {
    super(properties);
  }
}
