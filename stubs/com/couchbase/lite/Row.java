// Part of the Couchbase Lite stand-in: one row while a query runs (its data sources by alias and
// the bound array variables).
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

final class Row {
  final Database database;
  final String mainAlias;
  private final Map<String, Document> sources;
  private final Map<String, Object> variables;

  Row(Database database, String mainAlias) {
    this(database, mainAlias, new HashMap<>(), new HashMap<>());
  }

  private Row(Database database, String mainAlias, Map<String, Document> sources, Map<String, Object> variables) {
    this.database = database;
    this.mainAlias = mainAlias;
    this.sources = sources;
    this.variables = variables;
  }

  Row with(String alias, Document document) {
    Map<String, Document> next = new HashMap<>(sources);
    next.put(alias, document);
    return new Row(database, mainAlias, next, variables);
  }

  Row bind(String variable, Object value) {
    Map<String, Object> next = new HashMap<>(variables);
    next.put(variable, value);
    return new Row(database, mainAlias, sources, next);
  }

  Document source(String alias) {
    return sources.get(alias == null ? mainAlias : alias);
  }

  Object variable(String name) {
    return variables.get(name);
  }
}
