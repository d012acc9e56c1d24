/*
 * One shared single-thread scheduler using e3_2's thread factory, wrapped so callers cannot
 * reconfigure it.
 */
package app.eval;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class SchedulerHolder {
    public static final ScheduledExecutorService scheduler = Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, new e3_2()));
}
