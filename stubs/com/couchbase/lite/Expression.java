// Stand-in for Couchbase Lite's Expression: only the members this app calls, each evaluated for
// real over the rows of a query.
package com.couchbase.lite;

import java.util.function.IntPredicate;
import java.util.regex.Pattern;

public abstract class Expression {
  interface Evaluation {
    Object apply(Row row);
  }

  abstract Object evaluate(Row row);

  /** The collation this expression's strings compare by, if it was collated. */
  Collation collation() {
    return null;
  }

  static Expression of(Evaluation evaluation) {
    return new Expression() {
      @Override
      Object evaluate(Row row) {
        return evaluation.apply(row);
      }
    };
  }

  /**
   * This stub accepts any object as a value, whereas Couchbase Lite rejects unsupported value
   * types with an IllegalArgumentException.
   */
  public static Expression value(Object value) {
    return of(row -> value);
  }

  public static PropertyExpression property(String property) {
    return new PropertyExpression(property, null);
  }

  public static Expression string(String value) { return value(value); }

  public static Expression doubleValue(double value) { return value(value); }

  public static Expression intValue(int value) { return value(value); }

  public static Expression booleanValue(boolean value) { return value(value); }

  public Expression collate(Collation collation) {
    Expression self = this;
    return new Expression() {
      @Override
      Object evaluate(Row row) {
        return self.evaluate(row);
      }

      @Override
      Collation collation() {
        return collation;
      }
    };
  }

  public Expression isNullOrMissing() { return of(row -> evaluate(row) == null); }

  public Expression notNullOrMissing() { return of(row -> evaluate(row) != null); }

  public Expression equalTo(Expression other) { return compare(other, c -> c == 0); }

  public Expression notEqualTo(Expression other) { return compare(other, c -> c != 0); }

  public Expression lessThan(Expression other) { return compare(other, c -> c < 0); }

  public Expression lessThanOrEqualTo(Expression other) { return compare(other, c -> c <= 0); }

  public Expression greaterThan(Expression other) { return compare(other, c -> c > 0); }

  public Expression greaterThanOrEqualTo(Expression other) { return compare(other, c -> c >= 0); }

  private Expression compare(Expression other, IntPredicate test) {
    Collation collation = collation() != null ? collation() : other.collation();
    return of(row -> {
      Integer c = Values.compare(evaluate(row), other.evaluate(row), collation);
      return c != null && test.test(c);
    });
  }

  public Expression and(Expression other) {
    return of(row -> Values.truthy(evaluate(row)) && Values.truthy(other.evaluate(row)));
  }

  public Expression or(Expression other) {
    return of(row -> Values.truthy(evaluate(row)) || Values.truthy(other.evaluate(row)));
  }

  public Expression in(Expression... values) {
    return of(row -> {
      Object value = evaluate(row);
      for (Expression candidate : values) {
        Integer c = Values.compare(value, candidate.evaluate(row), collation());
        if (c != null && c == 0) return true;
      }
      return false;
    });
  }

  /** SQL LIKE: % is any run of characters, _ is one character; the whole string must match. */
  public Expression like(Expression pattern) {
    Collation collation = collation() != null ? collation() : new Collation();
    return of(row -> {
      Object value = evaluate(row);
      Object like = pattern.evaluate(row);
      if (!(value instanceof String) || !(like instanceof String)) return false;
      StringBuilder regex = new StringBuilder();
      for (char ch : collation.fold((String) like).toCharArray()) {
        regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
      }
      return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(collation.fold((String) value)).matches();
    });
  }

  public Expression regex(Expression pattern) {
    return of(row -> {
      Object value = evaluate(row);
      Object regex = pattern.evaluate(row);
      if (!(value instanceof String) || !(regex instanceof String)) return false;
      return Pattern.compile((String) regex).matcher((String) value).matches();
    });
  }
}
