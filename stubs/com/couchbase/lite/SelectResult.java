// Stand-in for Couchbase Lite's SelectResult: one result column (an expression, or the whole
// document of a data source), optionally renamed.
package com.couchbase.lite;

public class SelectResult {
  final Expression expression;
  String alias;
  String from;

  SelectResult(Expression expression) {
    this.expression = expression;
  }

  public static As expression(Expression expression) {
    return new As(expression);
  }

  public static From all() {
    return new From();
  }

  public static class As extends SelectResult {
    As(Expression expression) {
      super(expression);
    }

    public SelectResult as(String alias) {
      this.alias = alias;
      return this;
    }
  }

  public static class From extends SelectResult {
    From() {
      super(null);
    }

    public SelectResult from(String alias) {
      this.from = alias;
      return this;
    }
  }

  String columnName(Row row, int index) {
    if (alias != null) return alias;
    if (expression == null) return from != null ? from : row.mainAlias;
    if (expression instanceof PropertyExpression) return ((PropertyExpression) expression).columnName();
    if (expression instanceof MetaExpression) return "id";
    return "$" + (index + 1);
  }

  Object value(Row row) {
    if (expression != null) return expression.evaluate(row);
    Document document = row.source(from);
    return document == null ? null : document.toMap();
  }
}
