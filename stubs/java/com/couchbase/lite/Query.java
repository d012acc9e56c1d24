// STAND-IN for Couchbase Lite 2.5+ (com.couchbase.lite), whose only served build (2.1.2) cannot load its
// native LiteCore on the JVM. Only the members the app calls (DataManager). Documents are kept as JSON files
// under the database directory (default: the app's files dir), so they persist across a process restart;
// queries are evaluated for real over the stored documents.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A query built by QueryBuilder: SELECT * FROM database [WHERE condition] [ORDER BY orderings]. */
public abstract class Query {
    SelectResult[] select;
    DataSource from;
    Expression where;
    List<Ordering> orderBy = Collections.emptyList();

    Query() { }

    Query(Query source) {
        this.select = source.select;
        this.from = source.from;
        this.where = source.where;
        this.orderBy = source.orderBy;
    }

    /** Runs the query against the database's current documents. */
    public ResultSet execute() throws CouchbaseLiteException {
        if (from == null) { throw new IllegalStateException("query has no data source"); }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> doc : from.database.snapshot()) {
            if (where == null || Boolean.TRUE.equals(where.evaluate(doc))) { rows.add(doc); }
        }
        if (!orderBy.isEmpty()) {
            rows.sort(new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    for (Ordering o : orderBy) {
                        int c = o.compare(a, b);
                        if (c != 0) { return c; }
                    }
                    return 0;
                }
            });
        }
        List<Result> results = new ArrayList<>(rows.size());
        for (Map<String, Object> doc : rows) {
            HashMap<String, Object> row = new HashMap<>();
            row.put(from.database.getName(), doc);
            results.add(new Result(row));
        }
        return new ResultSet(results);
    }

    static List<Ordering> list(Ordering... orderings) {
        if (orderings == null || orderings.length == 0) { throw new IllegalArgumentException("orderings cannot be empty"); }
        return Arrays.asList(orderings.clone());
    }
}
