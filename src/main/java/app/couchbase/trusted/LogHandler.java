/*
 * Contract for log sinks: report a threshold level and take level-tagged, categorized messages.
 */
package app.couchbase.trusted;

public interface LogHandler {
    PaginationInfo getLevel();

    void log(
        PaginationInfo level,
        Category category,
        String message);
}
