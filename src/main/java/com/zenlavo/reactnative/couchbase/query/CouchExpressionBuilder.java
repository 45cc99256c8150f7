/*
 * Translates a JSON-like query tree sent from JavaScript into Couchbase Lite expressions. Each
 * node is a three-slot array [left, operator, right]. expressionHolder resolves both operands
 * first, recursing into nested arrays, then hands the operator to buildOperation or to the MATCH,
 * ANY/ALL and SATISFIES forms. ExpressionHolder carries whatever shape a step produced (a plain
 * expression, a value list or a partial array quantifier), so the ANY, IN and SATISFIES steps can
 * be chained across three nesting levels. The collation locale is passed down unchanged and only
 * used where a property asks to ignore case.
 */
package com.zenlavo.reactnative.couchbase.query;

import com.couchbase.lite.ArrayExpression;
import com.couchbase.lite.ArrayExpressionIn;
import com.couchbase.lite.ArrayExpressionSatisfies;
import com.couchbase.lite.ArrayFunction;
import com.couchbase.lite.Collation;
import com.couchbase.lite.Expression;
import com.couchbase.lite.FullTextExpression;
import com.couchbase.lite.PropertyExpression;
import com.couchbase.lite.VariableExpression;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import java.util.ArrayList;
import java.util.List;

class CouchExpressionBuilder {

    /**
     * Returns only the plain expression, which is null when the tree's top node resolves to a
     * partial quantifier or a value list.
     */
    public static Expression expression(ReadableArray expr, String collationLocale) throws QueryException {
        return expressionHolder(expr, collationLocale).expression;
    }

    public static ExpressionHolder expressionHolder(ReadableArray expr, String collationLocale) throws QueryException {
        // Even a null test fills all three slots, e.g. ["deleted", "=", null].
        if (expr.size() != 3) {
            throw new QueryException("Invalid expression in query");
        }

        ExpressionHolder leftOperand = null;
        if (expr.getType(0) == ReadableType.Array) {
            leftOperand = expressionHolder(expr.getArray(0), collationLocale);
        } else if (expr.getType(0) == ReadableType.String) {
            leftOperand = new ExpressionHolder(Expression.property(expr.getString(0)));
        } else if (expr.getType(0) == ReadableType.Map) {
            leftOperand = createPropertyExpression(expr.getMap(0), collationLocale);
        } else {
            throw new QueryException("Invalid operand in query");
        }

        ExpressionHolder rightOperand = null;
        // An array on the right is a value list for IN, e.g. ["status", "IN", ["a", "b"]], but a
        // nested node for every other operator, e.g. [["a", "=", 1], "AND", ["b", "=", 2]].
        if (expr.getType(2) == ReadableType.Array) {
            if (expr.getString(1).equals("IN")) {
                rightOperand = buildRightOperand(expr, collationLocale);
            } else {
                // For SATISFIES this also parses the condition array as a standalone node, so that
                // array must be a valid three-slot expression even though the SATISFIES branch
                // rebuilds it.
                rightOperand = expressionHolder(expr.getArray(2), collationLocale);
            }
        } else {
            rightOperand = buildRightOperand(expr, collationLocale);
        }

        if (expr.getType(1) != ReadableType.String) {
            throw new QueryException("Invalid operator in query");
        }

        String operator = expr.getString(1);
        // The left map's "property" is used as the full-text index name, not a document property,
        // so [{property: "descIdx"}, "MATCH", "coffee"] searches index descIdx for coffee.
        if (operator.equals("MATCH")) {
            if (expr.getType(0) != ReadableType.Map || expr.getType(2) != ReadableType.String) {
                throw new QueryException("Invalid expression in MATCH query");
            }
            ReadableMap propMap = expr.getMap(0);
            return new ExpressionHolder(FullTextExpression.index(propMap.getString("property"))
                    .match(expr.getString(2)));
        } else if (operator.equals("ANY") || operator.equals("ALL")) {
            if (expr.getType(0) != ReadableType.Map) {
                throw new QueryException("Unknown parameter type for ANY/ALL");
            }
            ReadableMap varMap = expr.getMap(0);
            VariableExpression variable = ArrayExpression.variable(varMap.getString("variable"));
            if (operator.equals("ANY")) {
                return new ExpressionHolder(ArrayExpression.any(variable));
            } else {
                return new ExpressionHolder(ArrayExpression.every(variable));
            }
        } else if (operator.equals("SATISFIES")) {
            if (expr.getType(2) != ReadableType.Array) {
                throw new QueryException("Invalid SATISFIES clause");
            }
            ReadableArray satisfiesExpr = expr.getArray(2);
            ExpressionHolder left = valueAsExpression(satisfiesExpr, 0, collationLocale);
            ExpressionHolder right = valueAsExpression(satisfiesExpr, 2, collationLocale);
            ExpressionHolder rightExpr = buildOperation(left, right, satisfiesExpr.getString(1));
            return new ExpressionHolder(leftOperand.arraySatisfiesExpression.satisfies(rightExpr.expression));
        }
        return buildOperation(leftOperand, rightOperand, operator);
    }

    /**
     * A map with both "property" and "variable" keys is treated as a property. With ignoreCase
     * true, the property gets a Unicode collation for the given locale that also ignores accents,
     * so "Élan" equals "elan".
     */
    static ExpressionHolder createPropertyExpression(ReadableMap propMap, String collationLocale) throws QueryException {
        Expression expr = null;
        if (propMap.hasKey("property")) {
            // We will be in this case with regular property type mappings
            expr = Expression.property(propMap.getString("property"));
            if (propMap.hasKey("from")) {
                expr = ((PropertyExpression) expr).from(propMap.getString("from"));
            }

            if (propMap.hasKey("ignoreCase") && propMap.getBoolean("ignoreCase")) {
                expr = expr.collate(Collation.unicode().locale(collationLocale).ignoreCase(true).ignoreAccents(true));
            }
        } else if (propMap.hasKey("variable")) {
            expr = ArrayExpression.variable(propMap.getString("variable"));
        } else {
            throw new QueryException("Not a valid property or variable");
        }

        return new ExpressionHolder(expr);
    }

    /**
     * Only = / == and != accept a null right operand, which becomes a null-or-missing test; every
     * other operator reads the right operand's plain expression.
     */
    private static ExpressionHolder buildOperation(ExpressionHolder leftOperand, ExpressionHolder rightOperand, String operator) throws QueryException {
        if (operator.equals("=") || operator.equals("==")) {
            if (rightOperand == null) {
                return new ExpressionHolder(leftOperand.expression.isNullOrMissing());
            } else {
                return new ExpressionHolder(leftOperand.expression.equalTo(rightOperand.expression));
            }
        } else if (operator.equals("!=")) {
            if (rightOperand == null) {
                return new ExpressionHolder(leftOperand.expression.notNullOrMissing());
            } else {
                return new ExpressionHolder(leftOperand.expression.notEqualTo(rightOperand.expression));
            }
        } else if (operator.equals("<")) {
            return new ExpressionHolder(leftOperand.expression.lessThan(rightOperand.expression));
        } else if (operator.equals("<=")) {
            return new ExpressionHolder(leftOperand.expression.lessThanOrEqualTo(rightOperand.expression));
        } else if (operator.equals(">")) {
            return new ExpressionHolder(leftOperand.expression.greaterThan(rightOperand.expression));
        } else if (operator.equals(">=")) {
            return new ExpressionHolder(leftOperand.expression.greaterThanOrEqualTo(rightOperand.expression));
        } else if (operator.equals("LIKE")) {
            return new ExpressionHolder(leftOperand.expression.like(rightOperand.expression));
        } else if (operator.equals("AND")) {
            return new ExpressionHolder(leftOperand.expression.and(rightOperand.expression));
        } else if (operator.equals("OR")) {
            return new ExpressionHolder(leftOperand.expression.or(rightOperand.expression));
        } else if (operator.equals("IN")) {
            // IN takes one of three shapes: a literal value list, a plain left expression tested
            // against one right expression, or an ANY/ALL quantifier over the right expression's
            // array. The last shape yields the ArrayExpressionSatisfies that SATISFIES needs.
            if (rightOperand.expressions != null) {
                return new ExpressionHolder(leftOperand.expression.in(rightOperand.getExpressions()));
            } else if (leftOperand.expression != null) {
                return new ExpressionHolder(leftOperand.expression.in(rightOperand.expression));
            } else {
                return new ExpressionHolder(leftOperand.arrayInExpression.in(rightOperand.expression));
            }
        } else if (operator.equals("CONTAINS")) {
            // The left operand is the array and the right one is the sought element, e.g. ["tags",
            // "CONTAINS", "red"].
            return new ExpressionHolder(ArrayFunction.contains(leftOperand.expression, rightOperand.expression));
        } else if (operator.equals("REGEX")) {
            return new ExpressionHolder(leftOperand.expression.regex(rightOperand.expression));
        } else {
            throw new QueryException("operator not supported in query expression");
        }
    }

    private static ExpressionHolder buildRightOperand(ReadableArray expr, String collationLocale) throws QueryException {
        return valueAsExpression(expr, 2, collationLocale);
    }

    /**
     * Numbers always become doubles, so 3 is compared as 3.0. A JSON null yields a null holder,
     * which buildOperation reads as a null test and getExpressions turns into a null value. Arrays
     * recurse element by element into a value list.
     */
    private static ExpressionHolder valueAsExpression (ReadableArray expr, int index, String collationLocale) throws QueryException {
        ExpressionHolder rightOperand = null;
        switch (expr.getType(index)) {
            case Number:
                rightOperand = new ExpressionHolder(Expression.doubleValue(expr.getDouble(index)));
                break;
            case String:
                rightOperand = new ExpressionHolder(Expression.string(expr.getString(index)));
                break;
            case Boolean:
                rightOperand = new ExpressionHolder(Expression.booleanValue(expr.getBoolean(index)));
                break;
            case Null:
                rightOperand = null;
                break;
            case Array:
                ReadableArray array = expr.getArray(index);
                List<ExpressionHolder> expressions = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    expressions.add(valueAsExpression(array, i, collationLocale));
                }
                rightOperand = new ExpressionHolder(expressions);
                break;
            case Map:
                rightOperand = createPropertyExpression(expr.getMap(index), collationLocale);
                break;
            default:
                throw new QueryException("Not implemented");
        }
        return rightOperand;
    }

    /**
     * Each constructor sets one of the four fields and leaves the rest null, so readers must know
     * from the operator which field to expect.
     */
    static class ExpressionHolder {
        Expression expression;
        List<ExpressionHolder> expressions;
        private ArrayExpressionIn arrayInExpression;
        private ArrayExpressionSatisfies arraySatisfiesExpression;

        ExpressionHolder(List<ExpressionHolder> expressions) {
            this.expressions = expressions;
        }

        ExpressionHolder(Expression expression) {
            this.expression = expression;
        }

        public ExpressionHolder(ArrayExpressionIn in) {
            this.arrayInExpression = in;
        }

        public ExpressionHolder(ArrayExpressionSatisfies expr) {
            this.arraySatisfiesExpression = expr;
        }

        /**
         * Flattens a value list for IN. This only reads the single expression of each element; a
         * JSON null element (a null holder) becomes the null value.
         */
        Expression[] getExpressions() {
            Expression[] exprs = new Expression[expressions.size()];
            int i = 0;
            for (ExpressionHolder expr : expressions) {
                exprs[i++] = expr == null ? Expression.value(null) : expr.expression;
            }

            return exprs;
        }
    }
}
