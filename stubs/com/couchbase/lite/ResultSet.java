// Stand-in for Couchbase Lite's ResultSet: the rows of one query run.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ResultSet implements Iterable<Result> {
  private final List<Result> results;

  ResultSet(List<Result> results) {
    this.results = results;
  }

  /**
   * Rows can be read again here; Couchbase Lite's ResultSet gives each row only once.
   */
  public List<Result> allResults() { return new ArrayList<>(results); }

  @Override
  public Iterator<Result> iterator() { return allResults().iterator(); }

  List<Map<String, Object>> rows() {
    List<Map<String, Object>> rows = new ArrayList<>();
    for (Result result : results) rows.add(result.toMap());
    return rows;
  }
}
