// Stand-in for Couchbase Lite's ListenerToken: names one added listener for its removal.
package com.couchbase.lite;

public class ListenerToken {
  final Object listener;

  ListenerToken(Object listener) {
    this.listener = listener;
  }
}
