// Stand-in for Couchbase Lite's Limit: the LIMIT / OFFSET clause.
package com.couchbase.lite;

public class Limit extends AbstractQuery {
  Limit(Spec spec) { super(spec); }
}
