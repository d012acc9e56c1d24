package app.eval;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import logging.DebugLog;

/**
 * Single-threaded executor that logs exceptions thrown by its tasks.
 */
public final class LoggingExecutor extends ThreadPoolExecutor {

    /**
     * Context passed along when logging task failures.
     */
    public final Context context;

    /**
     * Constructs a LoggingExecutor backed by a single thread.
     *
     * @param context context used for logging.
     * @param threadTimeUnit unit of the keep-alive time.
     * @param workQueue queue holding tasks awaiting execution.
     * @param threadFactory factory used to create the worker thread.
     */
    public LoggingExecutor(Context context, TimeUnit threadTimeUnit,
            LinkedBlockingQueue workQueue, WorkerFactory threadFactory) {
        // Core and maximum pool size are both 1, so queued tasks run one at a time in queue order,
        // and the keep-alive of 0 applies to that one thread.
        super(1, 1, 0L, threadTimeUnit, workQueue, threadFactory);
        this.context = context;
    }

    /**
     * Only exceptions that escape a task run through execute arrive here. Tasks passed to submit
     * keep their exception in the returned Future, so throwable is null for them and nothing is
     * logged.
     */
    @Override
    public final void afterExecute(Runnable runnable, Throwable throwable) {
        if (throwable != null) {
            DebugLog.logException("Uncaught exception: ", throwable, context);
        }
    }
}
