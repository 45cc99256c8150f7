/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package com.zenlavo.reactnative.couchbase.query;

/**
 * A JavaScript query description that cannot be turned into a query.
 */
public class QueryException extends Exception {
    public QueryException(String message) {
        super(message);
    }
}
