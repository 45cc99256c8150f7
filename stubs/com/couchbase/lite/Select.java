// Stand-in for Couchbase Lite's Select: the SELECT clause, waiting for its FROM.
package com.couchbase.lite;

public class Select {
  private final boolean distinct;
  private final SelectResult[] results;

  Select(boolean distinct, SelectResult[] results) {
    this.distinct = distinct;
    this.results = results;
  }

  public From from(DataSource source) {
    AbstractQuery.Spec spec = new AbstractQuery.Spec();
    spec.distinct = distinct;
    spec.results = results;
    spec.source = source;
    return new From(spec);
  }
}
