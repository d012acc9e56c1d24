/*
 * Base for log handlers that fixes the categories to the full set and keeps a mutable level,
 * starting at warning, which getLevel returns.
 */
package app.couchbase.trusted;

import java.util.EnumSet;

public abstract class BaseLogHandler implements LogHandler {
    public final EnumSet<Category> categories = Category.ALL;
    public PaginationInfo level = PaginationInfo.WARNING;

    @Override
    public final PaginationInfo getLevel() { return level; }
}
