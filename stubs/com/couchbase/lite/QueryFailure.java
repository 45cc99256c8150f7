// Part of the Couchbase Lite stand-in: carries a query error out of expression evaluation.
package com.couchbase.lite;

final class QueryFailure extends RuntimeException {
  final CouchbaseLiteException error;

  QueryFailure(CouchbaseLiteException error) {
    this.error = error;
  }
}
