// STAND-IN for Couchbase Lite 2.5+ (com.couchbase.lite), whose only served build (2.1.2) cannot load its
// native LiteCore on the JVM. Only the members the app calls (DataManager). Documents are kept as JSON files
// under the database directory (default: the app's files dir), so they persist across a process restart;
// queries are evaluated for real over the stored documents.
package com.couchbase.lite;

import java.util.List;
import java.util.Map;

/** A query expression, evaluated against one document's properties. */
public abstract class Expression {
    /** Stands for a property that the document does not have (N1QL MISSING). */
    static final Object MISSING = new Object();

    Expression() { }

    abstract Object evaluate(Map<String, Object> doc);

    /** A document property by key path ("a.b" descends into nested dictionaries; "a[0]" into arrays). */
    public static Expression property(String property) { return new PropertyExpression(property); }

    /** A constant. */
    public static Expression value(Object value) { return new ValueExpression(value); }

    public Expression equalTo(Expression expression) { return new CompareExpression(this, expression, CompareExpression.EQUAL); }

    public Expression greaterThan(Expression expression) { return new CompareExpression(this, expression, CompareExpression.GREATER); }

    /** Property lookup. */
    static final class PropertyExpression extends Expression {
        final String keyPath;

        PropertyExpression(String keyPath) {
            if (keyPath == null) { throw new IllegalArgumentException("property cannot be null"); }
            this.keyPath = keyPath;
        }

        @Override
        Object evaluate(Map<String, Object> doc) {
            Object current = doc;
            for (String part : keyPath.split("\\.")) {
                String key = part;
                int bracket = key.indexOf('[');
                String indexes = bracket >= 0 ? key.substring(bracket) : "";
                if (bracket >= 0) { key = key.substring(0, bracket); }
                if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(key)) { return MISSING; }
                current = ((Map<?, ?>) current).get(key);
                while (!indexes.isEmpty()) {
                    int close = indexes.indexOf(']');
                    if (close < 0 || !(current instanceof List)) { return MISSING; }
                    int index;
                    try { index = Integer.parseInt(indexes.substring(1, close)); } catch (NumberFormatException ex) { return MISSING; }
                    List<?> list = (List<?>) current;
                    if (index < 0 || index >= list.size()) { return MISSING; }
                    current = list.get(index);
                    indexes = indexes.substring(close + 1);
                }
            }
            return current;
        }
    }

    /** A constant value. */
    static final class ValueExpression extends Expression {
        final Object value;

        ValueExpression(Object value) { this.value = value; }

        @Override
        Object evaluate(Map<String, Object> doc) { return value; }
    }

    /** A comparison; true / false, or MISSING when an operand is missing or the operands cannot be compared. */
    static final class CompareExpression extends Expression {
        static final int EQUAL = 0;
        static final int GREATER = 1;

        final Expression left;
        final Expression right;
        final int op;

        CompareExpression(Expression left, Expression right, int op) {
            if (right == null) { throw new IllegalArgumentException("expression cannot be null"); }
            this.left = left;
            this.right = right;
            this.op = op;
        }

        @Override
        Object evaluate(Map<String, Object> doc) {
            Object a = left.evaluate(doc);
            Object b = right.evaluate(doc);
            if (a == MISSING || b == MISSING) { return MISSING; }
            if (a == null || b == null) { return null; }
            if (op == EQUAL) {
                if (a instanceof Number && b instanceof Number) { return Collation.compareNumbers((Number) a, (Number) b) == 0; }
                return Collation.rank(a) == Collation.rank(b) && Collation.compare(a, b) == 0;
            }
            if (Collation.rank(a) != Collation.rank(b)) { return MISSING; }
            return Collation.compare(a, b) > 0;
        }
    }
}
