// Stand-in for Couchbase Lite's QueryChangeListener.
package com.couchbase.lite;

public interface QueryChangeListener {
  void changed(QueryChange change);
}
