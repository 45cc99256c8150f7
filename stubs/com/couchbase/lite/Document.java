// Stand-in for Couchbase Lite's Document: an ID and its properties.
package com.couchbase.lite;

import java.util.LinkedHashMap;
import java.util.Map;

public class Document {
  final String id;
  final Map<String, Object> data;

  Document(String id, Map<String, Object> data) {
    this.id = id;
    this.data = data;
  }

  public String getId() { return id; }

  public Map<String, Object> toMap() { return new LinkedHashMap<>(data); }
}
