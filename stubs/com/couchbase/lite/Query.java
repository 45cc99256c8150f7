// Stand-in for Couchbase Lite's Query: only the members this app calls.
package com.couchbase.lite;

public interface Query {
  ResultSet execute() throws CouchbaseLiteException;

  ListenerToken addChangeListener(QueryChangeListener listener);

  void removeChangeListener(ListenerToken token);
}
