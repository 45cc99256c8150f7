/*
 * Assembles a Couchbase Lite query from a map sent by JavaScript with keys such as select, joins,
 * where, groupBy, orderBy, limit and offset. Two fixed purge queries list document ids by channel
 * or by type. buildQuery calls one helper per clause and chains the results in SQL order (from,
 * joins, where, group by, order by, limit), attaching each clause to the latest one built.
 * Conditions and property maps are delegated to CouchExpressionBuilder, and the collator locale
 * flows through to case-insensitive comparisons.
 */
package com.zenlavo.reactnative.couchbase.query;

import com.couchbase.lite.AbstractQuery;
import com.couchbase.lite.ArrayExpression;
import com.couchbase.lite.Collation;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.Database;
import com.couchbase.lite.Expression;
import com.couchbase.lite.From;
import com.couchbase.lite.GroupBy;
import com.couchbase.lite.Join;
import com.couchbase.lite.Joins;
import com.couchbase.lite.Limit;
import com.couchbase.lite.Meta;
import com.couchbase.lite.MetaExpression;
import com.couchbase.lite.OrderBy;
import com.couchbase.lite.Ordering;
import com.couchbase.lite.PropertyExpression;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.SelectResult;
import com.couchbase.lite.VariableExpression;
import com.couchbase.lite.Where;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import java.util.ArrayList;
import java.util.List;

public class CouchQueryBuilder {

    private static final String TAG = "CouchQueryBuilder";

    public static Query buildQuery(Database db, ReadableMap map, String collatorLocale) throws QueryException {
        DataSource dataSource = DataSource.database(db);

        // Joins are parsed first because their presence decides whether the main database needs an
        // alias, which property maps in join conditions refer to through their "from" keys.
        Join[] joins = joins(db, map, collatorLocale);
        if (joins != null && joins.length > 0) {
            // Do we have a 'from' alias to give this database?
            if (!map.hasKey("from")) {
                throw new QueryException("Need to have a from alias when adding joins");
            }
            String fromAlias = map.getString("from");
            // The main source takes the "from" alias; each joined source gets its own "name" alias
            // in joins().
            dataSource = ((DataSource.As) dataSource).as(fromAlias);
        }

        AbstractQuery query;
        // A "selectDistinct" key switches to DISTINCT, while select() reads the columns from
        // "select" when present and otherwise from "selectDistinct".
        if (map.hasKey("selectDistinct")) {
            query = QueryBuilder.selectDistinct(select(map)).from(dataSource);
        } else {
            query = QueryBuilder.select(select(map)).from(dataSource);
        }

        Joins joinsClause = null;
        if (joins != null) {
            joinsClause = ((From) query).join(joins);
        }

        Where whereClause = null;
        Expression whereExpression = where(map, collatorLocale);
        if (whereExpression != null) {
            whereClause = joinsClause == null ? ((From) query).where(whereExpression) : joinsClause.where(whereExpression);
        }

        GroupBy groupByClause = null;
        Expression[] groupExpressions = groupBy(map, collatorLocale);
        // Group by attaches to the where clause when there is one, otherwise to the plain from
        // clause. A query with joins but no where is rejected rather than grouped.
        if (groupExpressions != null) {
            if (whereClause != null) {
                groupByClause = whereClause.groupBy(groupExpressions);
            } else if (joinsClause == null) {
                groupByClause = ((From) query).groupBy(groupExpressions);
            } else {
                throw new QueryException("A where clause is required with a join");
            }
        }

        OrderBy orderByClause = null;
        // orderBy returns null without an "orderBy" key, and then no ORDER BY is attached.
        Ordering[] orderByExpressions = orderBy(map, collatorLocale);
        if (orderByExpressions != null) {
            if (groupByClause != null) {
                orderByClause = groupByClause.orderBy(orderByExpressions);
            } else if (whereClause != null) {
                orderByClause = whereClause.orderBy(orderByExpressions);
            } else if (joinsClause != null) {
                orderByClause = joinsClause.orderBy(orderByExpressions);
            } else {
                orderByClause = ((From) query).orderBy(orderByExpressions);
            }
        }

        Limit limitClause = null;
        Expression limitExpression = limit(map);
        Expression offsetExpression = offset(map);
        // limit() never returns null, so this branch always runs; both limit and offset attach to
        // the outermost clause built so far.
        if (limitExpression != null) {
            if (orderByClause != null) {
                limitClause = offsetExpression == null ? orderByClause.limit(limitExpression) : orderByClause.limit(limitExpression, offsetExpression);
            } else if (groupByClause != null) {
                limitClause = offsetExpression == null ? groupByClause.limit(limitExpression) : groupByClause.limit(limitExpression, offsetExpression);
            } else if (whereClause != null) {
                limitClause = offsetExpression == null ? whereClause.limit(limitExpression) : whereClause.limit(limitExpression, offsetExpression);
            } else if (joinsClause != null) {
                limitClause = offsetExpression == null ? joinsClause.limit(limitExpression) : joinsClause.limit(limitExpression, offsetExpression);
            } else {
                limitClause = offsetExpression == null ? ((From) query).limit(limitExpression) : ((From) query).limit(limitExpression, offsetExpression);
            }
        }

        // The clause created last wraps all earlier ones, so it is the one returned; without any
        // added clause the from clause is returned.
        if (limitClause != null) {
            query = limitClause;
        } else if (orderByClause != null) {
            query = orderByClause;
        } else if (groupByClause != null) {
            query = groupByClause;
        } else if (whereClause != null) {
            query = whereClause;
        } else if (joinsClause != null) {
            query = joinsClause;
        }

        return query;
    }

    /**
     * Each "joins" entry needs an "expr" condition and a "name" alias for a fresh source over the
     * same database. The condition is built before the join type is read, so even a CROSS entry
     * must carry a valid expr.
     */
    private static Join[] joins(Database db, ReadableMap map, String collatorLocale) throws QueryException {
        if (!map.hasKey("joins")) {
            return null;
        }

        List<Join> joins = new ArrayList<Join>();
        ReadableArray joinsArray = map.getArray("joins");
        for(int i = 0; i < joinsArray.size(); i++) {
            ReadableMap joinMap = joinsArray.getMap(i);
            if (!joinMap.hasKey("expr")) {
                throw new QueryException("Cannot add a join without a valid expression");
            }
            String alias = joinMap.getString("name");
            Expression joinExpr = CouchExpressionBuilder.expression(joinMap.getArray("expr"), collatorLocale);
            joins.add(join(joinMap, DataSource.database(db).as(alias), joinExpr));
        }

        return joins.toArray(new Join[joins.size()]);
    }

    /**
     * A missing or unrecognised "type" gives a plain join, and CROSS drops the condition entirely.
     */
    private static Join join(ReadableMap joinMap, DataSource newDs, Expression joinExpr) {
        Join join;
        String joinType = "";
        if (joinMap.hasKey("type")) {
            joinType = joinMap.getString("type");
        }

        switch (joinType) {
            case INNER:
                join = Join.innerJoin(newDs).on(joinExpr);
                break;
            case LEFT_OUTER:
                join = Join.leftOuterJoin(newDs).on(joinExpr);
                break;
            case CROSS:
                join = Join.crossJoin(newDs);
                break;
            default:
                join = Join.join(newDs).on(joinExpr);
                break;
        }

        return join;
    }

    /**
     * The select value may be one string, one map, or an array mixing both; any other type raises
     * QueryException. Each entry becomes one result column, in order.
     */
    private static SelectResult[] select(ReadableMap map) throws QueryException {
        String selectKey = "select";
        if (!map.hasKey(selectKey)) {
            selectKey = "selectDistinct";
        }

        if (!map.hasKey(selectKey)) {
            throw new QueryException("select clause on queries is required");
        }

        ArrayList<SelectResult> selectResults = new ArrayList<SelectResult>();

        switch (map.getType(selectKey)) {
            case String:
                selectResults.add(buildSelectResult(map.getString(selectKey)));
                break;
            case Map:
                selectResults.add(buildSelectResult(map.getMap(selectKey)));
                break;
            case Array:
                ReadableArray selectArray = map.getArray(selectKey);
                for (int i = 0; i < selectArray.size(); i++) {
                    if (selectArray.getType(i) == ReadableType.String) {
                        selectResults.add(buildSelectResult(selectArray.getString(i)));
                    } else if (selectArray.getType(i) == ReadableType.Map) {
                        selectResults.add(buildSelectResult(selectArray.getMap(i)));
                    } else {
                        throw new QueryException("Unknown type in select expression");
                    }
                }
                break;
            default:
                throw new QueryException("Invalid Types passed to select in query");
        }

        return selectResults.toArray(new SelectResult[selectResults.size()]);
    }

    private static SelectResult buildSelectResult(String val) {
        return buildSelectResult(val, null, null);
    }

    /**
     * "*" selects all properties, scoped to an alias when from is given. "_id" selects the
     * document id, and anything else is a property path. The as alias is applied only in the
     * property case, so {property: "*", as: "x"} ignores x.
     */
    private static SelectResult buildSelectResult(String val, String from, String as) {
        SelectResult selectResult;
        switch (val) {
            case "*":
                SelectResult.From sr = SelectResult.all();
                if (from != null) {
                    selectResult = sr.from(from);
                } else {
                    selectResult = sr;
                }
                break;
            case "_id":
                MetaExpression meta = Meta.id;
                selectResult = SelectResult.expression(from != null ? meta.from(from) : meta);
                break;
            default:
                PropertyExpression prop = Expression.property(val);
                SelectResult.As asResult = SelectResult.expression(from != null ? prop.from(from) : prop);
                if (as != null) {
                    selectResult = asResult.as(as);
                } else {
                    selectResult = asResult;
                }
                break;
        }

        return selectResult;
    }

    /**
     * "property" names the column, "from" names the join alias it belongs to, and the optional
     * "as" renames the result key.
     */
    private static SelectResult buildSelectResult(ReadableMap map) {
        String alias = null;
        if (map.hasKey("as")) {
            alias = map.getString("as");
        }

        return buildSelectResult(map.getString("property"), map.getString("from"), alias);
    }

    private static Expression where(ReadableMap map, String collatorLocale) throws QueryException {
        // A where value that is not an array is ignored, which leaves the query unfiltered.
        if (!map.hasKey("where") || map.getType("where") != ReadableType.Array) {
            return null;
        }

        return CouchExpressionBuilder.expression(map.getArray("where"), collatorLocale);
    }

    /**
     * Accepts the same string, map or mixed-array shapes as select. Strings are plain property
     * paths, while maps may carry from, variable or ignoreCase through createPropertyExpression.
     */
    private static Expression[] groupBy(ReadableMap map, String collatorLocale) throws QueryException {
        if (!map.hasKey("groupBy")) {
            return null;
        }

        ArrayList<Expression> groupResults = new ArrayList<Expression>();
        switch(map.getType("groupBy")) {
            case String:
                groupResults.add(Expression.property(map.getString("groupBy")));
                break;
            case Map:
                groupResults.add(CouchExpressionBuilder.createPropertyExpression(map.getMap("groupBy"), collatorLocale).expression);
                break;
            case Array:
                ReadableArray groupByArray = map.getArray("groupBy");
                for (int i = 0; i < groupByArray.size(); i++) {
                    if (groupByArray.getType(i) == ReadableType.String) {
                        groupResults.add(Expression.property(groupByArray.getString(i)));
                    } else if (groupByArray.getType(i) == ReadableType.Map) {
                        groupResults.add(CouchExpressionBuilder.createPropertyExpression(groupByArray.getMap(i), collatorLocale).expression);
                    } else {
                        throw new QueryException("Unknown type in select expression");
                    }
                }
                break;
            default:
                throw new QueryException("Invalid Types passed to group by in expression");
        }

        return groupResults.toArray(new Expression[groupResults.size()]);
    }

    /**
     * Every element must be a property map. Only an "order" of exactly "DESC" sorts descending.
     * For example, [{property: "name", ignoreCase: true}, {property: "age", order: "DESC"}] sorts
     * by name regardless of case and accents, then by the largest age first.
     */
    private static Ordering[] orderBy(ReadableMap map, String collatorLocale) throws QueryException {
        if (!map.hasKey("orderBy")) {
            return null;
        }

        ArrayList<Ordering> orderings = new ArrayList<Ordering>();
        if (map.getType("orderBy") != ReadableType.Array) {
            throw new QueryException("orderBy expression expects an Array");
        }

        ReadableArray orderByArray = map.getArray("orderBy");
        for (int i = 0; i < orderByArray.size(); i++){
            if (orderByArray.getType(i) != ReadableType.Map) {
                throw new QueryException("orderBy expression elements are expected to be a Map");
            }
            ReadableMap orderBy = orderByArray.getMap(i);
            Expression expr = CouchExpressionBuilder.createPropertyExpression(orderBy, collatorLocale).expression;
            if (orderBy.hasKey("ignoreCase") && orderBy.getBoolean("ignoreCase")) {
                expr = expr.collate(Collation.unicode().locale(collatorLocale).ignoreCase(true).ignoreAccents(true));
            }

            Ordering ordering = Ordering.expression(expr);
            if (orderBy.hasKey("order") && orderBy.getString("order").equals("DESC")) {
                ordering = ((Ordering.SortOrder) ordering).descending();
            }
            orderings.add(ordering);
        }

        return orderings.toArray(new Ordering[orderings.size()]);
    }

    /**
     * An offset has effect only through the limit clause in buildQuery.
     */
    private static Expression offset(ReadableMap map) {
        if (!map.hasKey("offset")) {
            return null;
        }

        return Expression.intValue(map.getInt("offset"));
    }

    private static Expression limit(ReadableMap map) throws QueryException {
        // With no "limit" key the query is capped at 100 rows.
        return Expression.intValue(map.hasKey("limit") ? map.getInt("limit") : 100);
    }

    /**
     * Accepted values of a join map's "type" key; the match is case-sensitive.
     */
    private static final String INNER = "INNER";
    private static final String LEFT_OUTER = "LEFT_OUTER";
    private static final String CROSS = "CROSS";

    /**
     * Lists ids, in id order, of documents whose "channels" array has any element whose channel
     * field is among the given names: ANY channel IN channels SATISFIES channel.channel IN
     * (names). Unlike buildQuery, no row limit is applied.
     */
    public static Query buildPurgeByChannelQuery(Database db, ReadableArray channels, String collatorLocale) {
        Expression[] values = new Expression[channels.size()];
        for (int i = 0 ; i < channels.size(); i++) {
            values[i] = Expression.string(channels.getString(i));
        }

        PropertyExpression channelsExpr = Expression.property("channels");
        VariableExpression channelVariable = ArrayExpression.variable("channel");
        VariableExpression subChannel = ArrayExpression.variable("channel.channel");

        Expression satisfies = ArrayExpression.any(channelVariable).in(channelsExpr).satisfies(subChannel.in(values));

        Query query = QueryBuilder.select(
                SelectResult.expression(Meta.id)
        ).from(DataSource.database(db)).where(satisfies).orderBy(Ordering.expression(Meta.id));
        return query;
    }

    /**
     * Lists ids, in id order, of documents whose "type" property equals one of the given strings,
     * with no row limit.
     */
    public static Query buildPurgeByTypeQuery(Database db, ReadableArray types, String collatorLocale) {
        Expression[] values = new Expression[types.size()];
        for (int i = 0 ; i < types.size(); i++) {
            values[i] = Expression.string(types.getString(i));
        }

        PropertyExpression typeExpr = Expression.property("type");
        Expression inExpression = typeExpr.in(values);
        Query query = QueryBuilder.select(
                SelectResult.expression(Meta.id)
        ).from(DataSource.database(db)).where(inExpression).orderBy(Ordering.expression(Meta.id));
        return query;
    }
}
