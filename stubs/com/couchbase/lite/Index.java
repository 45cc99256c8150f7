// Stand-in for Couchbase Lite's Index: an index definition that a database keeps by name.
package com.couchbase.lite;

import java.util.List;

public abstract class Index {
  final List<String> properties;

  Index(List<String> properties) {
    this.properties = properties;
  }
}
