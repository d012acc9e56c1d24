/*
 * Holds a single-thread scheduled executor, wrapped so callers cannot reconfigure it, and a slot
 * for a scheduled task's future that is null at construction.
 */
package app.eval;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public final class TaskScheduler {

    public final ScheduledExecutorService scheduler;

    public ScheduledFuture<?> pendingTask;

    public TaskScheduler() {
        ScheduledExecutorService unconfigured = Executors
                .unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1));
        this.pendingTask = null;
        this.scheduler = unconfigured;
    }
}
