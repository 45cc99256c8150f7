// Stand-in for Couchbase Lite's MutableDocument: only the members this app calls.
package com.couchbase.lite;

import java.util.Map;
import java.util.UUID;

public class MutableDocument extends Document {
  public MutableDocument(String id, Map<String, Object> data) {
    super(id != null ? id : UUID.randomUUID().toString(), data);
  }
}
