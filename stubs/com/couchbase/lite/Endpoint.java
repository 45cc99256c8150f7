// Stand-in for Couchbase Lite's Endpoint: where a replicator connects.
package com.couchbase.lite;

public interface Endpoint {}
