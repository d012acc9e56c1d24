/*
 * Mutable record of start and end times, fixed at construction, plus url, name, value and a
 * parameter map that are set afterwards.
 */
package app.eval;

import java.util.Map;

public final class HitRecord {

    public final long startTime;

    public final long endTime;

    public String url;

    public String name;

    public String value;

    public Map<String, String> params;

    public HitRecord(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
