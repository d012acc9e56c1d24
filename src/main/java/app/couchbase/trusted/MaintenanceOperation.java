/*
 * Enumerates five maintenance operation kinds that a caller can name.
 */
package app.couchbase.trusted;

public enum MaintenanceOperation {
    REINDEX,
    COMPACT,
    INTEGRITY_CHECK,
    OPTIMIZE,
    FULL_OPTIMIZE
}
