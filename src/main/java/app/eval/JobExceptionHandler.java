/*
 * Uncaught-exception handler that reports a thread's failure through the error reporter of the
 * StringResolver it was given. It reads the reporter at each failure and does nothing when the
 * reporter is null.
 */
package app.eval;

import reporting.ErrorReporter;

public final class JobExceptionHandler implements Thread.UncaughtExceptionHandler {
    public final StringResolver job;

    public JobExceptionHandler(StringResolver job) {
        this.job = job;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        ErrorReporter reporter = this.job.errorReporter;
        if (reporter != null) {
            reporter.reportException(throwable, "Job execution failed");
        }
    }
}
