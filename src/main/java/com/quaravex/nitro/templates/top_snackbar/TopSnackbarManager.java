/*
 * Process-wide coordinator that allows at most one current top snackbar and at most one waiting
 * next, and times out the current one on the main thread. A snackbar is identified by its
 * Callback, which a SnackbarRecord holds weakly, so a collected callback drops out. The expected
 * sequence is: show; then the callback reports onShown, which starts the timer; then, once it has
 * hidden itself, it reports onDismissed, which promotes the waiting record. Public entry points
 * take mLock, and methods whose names end in Locked expect the caller to hold it already.
 */
package com.quaravex.nitro.templates.top_snackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class TopSnackbarManager {
    /**
     * Used for duration 0 and for any negative value other than -1 and -2.
     */
    private static final int LONG_DURATION_MS = 2750;
    private static final int MSG_TIMEOUT = 0;
    /**
     * Used when the requested duration is -1.
     */
    private static final int SHORT_DURATION_MS = 1500;
    /**
     * Created lazily by getInstance and then shared.
     */
    private static TopSnackbarManager sTopSnackbarManager;
    private SnackbarRecord mCurrentTopSnackbar;
    /**
     * Record waiting for the current one to go away; a later show from a different callback
     * replaces it.
     */
    private SnackbarRecord mNextopSnackbar;
    private final Object mLock = new Object();
    /**
     * The handler uses the main looper, so timeouts run on the UI thread. Messages with any what
     * other than 0 are left unhandled.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), message -> {
        if (message.what != 0) {
            return false;
        }
        // handleTimeout checks again under the lock, because the record may have been replaced
        // after the message was queued.
        handleTimeout((SnackbarRecord) message.obj);
        return true;
    });

    public interface Callback {
        void dismiss(int event);

        void show();
    }

    public static class SnackbarRecord {
        /**
         * Held weakly so the snackbar can be collected; once the reference is cleared, the record
         * can no longer be shown or dismissed.
         */
        private final WeakReference<Callback> callback;
        /**
         * Not final, so show can change the duration of a record that already exists.
         */
        private int duration;

        public SnackbarRecord(int duration, Callback callback) {
            this.callback = new WeakReference<>(callback);
            this.duration = duration;
        }

        /**
         * Compares by identity; a null callback never matches, not even a cleared reference.
         */
        public boolean isSnackbar(Callback callback) {
            return callback != null && this.callback.get() == callback;
        }
    }

    private TopSnackbarManager() {
    }

    /**
     * Asks the callback to dismiss itself and leaves the record in place until onDismissed.
     * Returns false when the callback has been collected, and show relies on that to promote the
     * next record at once.
     */
    private boolean cancelSnackbarLocked(SnackbarRecord snackbarRecord, int event) {
        Callback callback = snackbarRecord.callback.get();
        if (callback == null) {
            return false;
        }
        callback.dismiss(event);
        return true;
    }

    public static TopSnackbarManager getInstance() {
        if (sTopSnackbarManager == null) {
            sTopSnackbarManager = new TopSnackbarManager();
        }
        return sTopSnackbarManager;
    }

    /**
     * Does nothing for a record that is no longer current or next, so a stale message is harmless.
     * Otherwise it passes event code 2 to dismiss.
     */
    private void handleTimeout(SnackbarRecord snackbarRecord) {
        synchronized (this.mLock) {
            if (this.mCurrentTopSnackbar == snackbarRecord || this.mNextopSnackbar == snackbarRecord) {
                cancelSnackbarLocked(snackbarRecord, 2);
            }
        }
    }

    private boolean isCurrentTopSnackbar(Callback callback) {
        SnackbarRecord snackbarRecord = this.mCurrentTopSnackbar;
        return snackbarRecord != null && snackbarRecord.isSnackbar(callback);
    }

    private boolean isNextopSnackbar(Callback callback) {
        SnackbarRecord snackbarRecord = this.mNextopSnackbar;
        return snackbarRecord != null && snackbarRecord.isSnackbar(callback);
    }

    /**
     * Example: duration 4000 waits 4000 ms, -1 waits 1500 ms, and 0 or -5 waits 2750 ms. Pending
     * messages for the record are removed first, so rescheduling restarts the timer instead of
     * adding a second one.
     */
    private void scheduleTimeoutLocked(SnackbarRecord snackbarRecord) {
        // -2 means the snackbar stays until dismissed
        if (snackbarRecord.duration != -2) {
            int durationMs = LONG_DURATION_MS;
            if (snackbarRecord.duration > 0) {
                durationMs = snackbarRecord.duration;
            } else if (snackbarRecord.duration == -1) {
                durationMs = SHORT_DURATION_MS;
            }
            this.mHandler.removeCallbacksAndMessages(snackbarRecord);
            Handler handler = this.mHandler;
            // The record is the message's obj, which is how removeCallbacksAndMessages(record)
            // finds this message later.
            handler.sendMessageDelayed(Message.obtain(handler, 0, snackbarRecord), durationMs);
        }
    }

    /**
     * Promotes next to current and calls show on it. If its callback has been collected, current
     * ends up null and nothing is shown. The timer starts later, in onShown, not here.
     */
    private void showNextopSnackbarLocked() {
        SnackbarRecord snackbarRecord = this.mNextopSnackbar;
        if (snackbarRecord != null) {
            this.mCurrentTopSnackbar = snackbarRecord;
            this.mNextopSnackbar = null;
            Callback callback = this.mCurrentTopSnackbar.callback.get();
            if (callback != null) {
                callback.show();
            } else {
                this.mCurrentTopSnackbar = null;
            }
        }
    }

    /**
     * Stops the current snackbar's timer. restoreTimeout later schedules it again with the full
     * duration, not the remaining time.
     */
    public void cancelTimeout(Callback callback) {
        synchronized (this.mLock) {
            if (isCurrentTopSnackbar(callback)) {
                this.mHandler.removeCallbacksAndMessages(this.mCurrentTopSnackbar);
            }
        }
    }

    /**
     * Callbacks that are neither current nor next are ignored. The slots change only later,
     * through onDismissed.
     */
    public void dismiss(Callback callback, int event) {
        synchronized (this.mLock) {
            if (isCurrentTopSnackbar(callback)) {
                cancelSnackbarLocked(this.mCurrentTopSnackbar, event);
            } else if (isNextopSnackbar(callback)) {
                cancelSnackbarLocked(this.mNextopSnackbar, event);
            }
        }
    }

    public boolean isCurrent(Callback callback) {
        boolean isCurrentTopSnackbar;
        synchronized (this.mLock) {
            isCurrentTopSnackbar = isCurrentTopSnackbar(callback);
        }
        return isCurrentTopSnackbar;
    }

    public boolean isCurrentOrNext(Callback callback) {
        boolean result;
        synchronized (this.mLock) {
            result = isCurrentTopSnackbar(callback) || isNextopSnackbar(callback);
        }
        return result;
    }

    /**
     * Clears the current slot and shows the waiting record, if any. Calls from any callback other
     * than the current one are ignored.
     */
    public void onDismissed(Callback callback) {
        synchronized (this.mLock) {
            if (isCurrentTopSnackbar(callback)) {
                this.mCurrentTopSnackbar = null;
                if (this.mNextopSnackbar != null) {
                    showNextopSnackbarLocked();
                }
            }
        }
    }

    /**
     * The timer starts only once the snackbar reports that it is on screen.
     */
    public void onShown(Callback callback) {
        synchronized (this.mLock) {
            if (isCurrentTopSnackbar(callback)) {
                scheduleTimeoutLocked(this.mCurrentTopSnackbar);
            }
        }
    }

    public void restoreTimeout(Callback callback) {
        synchronized (this.mLock) {
            if (isCurrentTopSnackbar(callback)) {
                scheduleTimeoutLocked(this.mCurrentTopSnackbar);
            }
        }
    }

    /**
     * If the current snackbar calls again, it only gets the new duration and a restarted timer.
     * Any other caller becomes next, reusing its record if it is already next. A live current
     * snackbar is then asked to dismiss with event code 4, and the next one appears later through
     * onDismissed. If there is no current snackbar, or its callback was collected, the next one is
     * shown at once.
     */
    public void show(int duration, Callback callback) {
        synchronized (this.mLock) {
            if (isCurrentTopSnackbar(callback)) {
                this.mCurrentTopSnackbar.duration = duration;
                this.mHandler.removeCallbacksAndMessages(this.mCurrentTopSnackbar);
                scheduleTimeoutLocked(this.mCurrentTopSnackbar);
                return;
            }
            if (isNextopSnackbar(callback)) {
                this.mNextopSnackbar.duration = duration;
            } else {
                this.mNextopSnackbar = new SnackbarRecord(duration, callback);
            }
            if (this.mCurrentTopSnackbar != null && cancelSnackbarLocked(this.mCurrentTopSnackbar, 4)) {
                return;
            }
            this.mCurrentTopSnackbar = null;
            showNextopSnackbarLocked();
        }
    }
}
