package com.zenlavo.reactnative.couchbase;

/**
 * ConnectionRetryExceededException indicates that the replication connection retries have been
 * exceeded.
 */
class ConnectionRetryExceededException extends Exception {
}
