// Stand-in for Couchbase Lite's AbstractQuery: a built query and its run over the database's
// documents (joins, WHERE, GROUP BY, ORDER BY, DISTINCT, LIMIT/OFFSET).
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractQuery implements Query {
  static final class Spec {
    boolean distinct;
    SelectResult[] results;
    DataSource source;
    Join[] joins = new Join[0];
    Expression where;
    Expression[] groupBy;
    Ordering[] orderings = new Ordering[0];
    Expression limit;
    Expression offset;
  }

  final Spec spec;

  AbstractQuery(Spec spec) {
    this.spec = spec;
  }

  Joins joinClause(Join... joins) { spec.joins = joins; return new Joins(spec); }

  Where whereClause(Expression expression) { spec.where = expression; return new Where(spec); }

  GroupBy groupByClause(Expression... expressions) { spec.groupBy = expressions; return new GroupBy(spec); }

  OrderBy orderByClause(Ordering... orderings) { spec.orderings = orderings; return new OrderBy(spec); }

  Limit limitClause(Expression limit, Expression offset) {
    spec.limit = limit;
    spec.offset = offset;
    return new Limit(spec);
  }

  @Override
  public ResultSet execute() throws CouchbaseLiteException {
    try {
      return new ResultSet(run());
    } catch (QueryFailure failure) {
      throw failure.error;
    }
  }

  @Override
  public ListenerToken addChangeListener(QueryChangeListener listener) {
    return spec.source.database.addLiveQuery(this, listener);
  }

  @Override
  public void removeChangeListener(ListenerToken token) {
    spec.source.database.removeLiveQuery(token);
  }

  /**
   * Every query here scans all documents in memory and never consults the database's indexes,
   * whereas Couchbase Lite can answer it from an index.
   */
  private List<Result> run() {
    Database database = spec.source.database;
    String mainAlias = spec.source.alias != null ? spec.source.alias : database.getName();
    List<Row> rows = new ArrayList<>();
    for (Document document : database.snapshot()) rows.add(new Row(database, mainAlias).with(mainAlias, document));

    for (Join join : spec.joins) {
      List<Row> joined = new ArrayList<>();
      List<Document> others = join.source.database.snapshot();
      for (Row row : rows) {
        boolean matched = false;
        for (Document other : others) {
          Row candidate = row.with(join.source.alias, other);
          if (join.on == null || Values.truthy(join.on.evaluate(candidate))) {
            joined.add(candidate);
            matched = true;
          }
        }
        if (!matched && join.leftOuter) joined.add(row.with(join.source.alias, null));
      }
      rows = joined;
    }

    if (spec.where != null) {
      List<Row> kept = new ArrayList<>();
      for (Row row : rows) if (Values.truthy(spec.where.evaluate(row))) kept.add(row);
      rows = kept;
    }

    if (spec.groupBy != null) {
      Map<List<Object>, Row> groups = new LinkedHashMap<>();
      for (Row row : rows) {
        List<Object> key = new ArrayList<>();
        for (Expression expression : spec.groupBy) key.add(expression.evaluate(row));
        groups.putIfAbsent(key, row);
      }
      rows = new ArrayList<>(groups.values());
    }

    if (spec.orderings.length > 0) {
      rows = new ArrayList<>(rows);
      Collections.sort(rows, (a, b) -> {
        for (Ordering ordering : spec.orderings) {
          Expression e = ordering.expression;
          int c = Values.order(e.evaluate(a), e.evaluate(b), e.collation());
          if (c != 0) return ordering.descending ? -c : c;
        }
        return 0;
      });
    }

    List<Result> results = new ArrayList<>();
    Set<List<Object>> seen = new LinkedHashSet<>();
    for (Row row : rows) {
      List<String> keys = new ArrayList<>();
      List<Object> values = new ArrayList<>();
      for (int i = 0; i < spec.results.length; i++) {
        keys.add(spec.results[i].columnName(row, i));
        values.add(spec.results[i].value(row));
      }
      if (!spec.distinct || seen.add(values)) results.add(new Result(keys, values));
    }

    int offset = spec.offset == null ? 0 : ((Number) spec.offset.evaluate(null)).intValue();
    int limit = spec.limit == null ? Integer.MAX_VALUE : ((Number) spec.limit.evaluate(null)).intValue();
    int from = Math.min(Math.max(offset, 0), results.size());
    return results.subList(from, (int) Math.min(results.size(), (long) from + Math.max(limit, 0)));
  }
}
