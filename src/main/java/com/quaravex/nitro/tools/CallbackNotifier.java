package com.quaravex.nitro.tools;

import java.util.HashMap;

/**
 * <p>Helper class to notify callback.</p>
 */
public final class CallbackNotifier {
    /**
     * <p>Started notification; does nothing.</p>
     *
     * @param callback The callback.
     */
    public static void notifyStarted(OperationCallback callback) {
    }

    /**
     * <p>Started notification with data; does nothing.</p>
     *
     * @param callback The callback.
     * @param data     The data.
     */
    public static void notifyStartedWithData(OperationCallback callback, HashMap data) {
    }

    /**
     * <p>Progress notification; does nothing.</p>
     *
     * @param callback The callback.
     */
    public static void notifyProgress(OperationCallback callback) {
    }

    /**
     * <p>Progress notification with data; does nothing.</p>
     *
     * @param callback The callback.
     * @param data     The data.
     */
    public static void notifyProgressWithData(OperationCallback callback, HashMap data) {
    }

    /**
     * <p>Paused notification; does nothing.</p>
     *
     * @param callback The callback.
     */
    public static void notifyPaused(OperationCallback callback) {
    }

    /**
     * <p>Paused notification with data; does nothing.</p>
     *
     * @param callback The callback.
     * @param data     The data.
     */
    public static void notifyPausedWithData(OperationCallback callback, HashMap data) {
    }

    /**
     * <p>Notify callback has been canceled.</p>
     *
     * @param callback The callback to notify.
     */
    public static void notifyCanceled(OperationCallback callback) {
        // A null callback is ignored. Only cancel, fail and success reach the callback, while the
        // started, progress and paused notifications above are dropped.
        if (callback != null) {
            callback.onCanceled();
        }
    }

    /**
     * <p>Notify callback has been canceled and support data.</p>
     *
     * @param callback The callback to notify.
     * @param data     The data to support.
     */
    public static void notifyCanceledWithData(OperationCallback callback, HashMap<String, Object> data) {
        // A null callback is ignored, and the data is passed on as given, including null.
        if (callback != null) {
            callback.onCanceled(data);
        }
    }

    /**
     * <p>Notify callback has failed.</p>
     *
     * @param callback The callback to notify.
     */
    public static void notifyFailed(OperationCallback callback) {
        // A null callback is ignored.
        if (callback != null) {
            callback.onFailed();
        }
    }

    /**
     * <p>Notify callback has failed and support data.</p>
     *
     * @param callback The callback to notify.
     * @param data     The data to support.
     */
    public static void notifyFailedWithData(OperationCallback callback, HashMap<String, Object> data) {
        // A null callback is ignored, and the data is passed on as given, including null.
        if (callback != null) {
            callback.onFailed(data);
        }
    }

    /**
     * <p>Notify callback has succeeded.</p>
     *
     * @param callback The callback to notify.
     */
    public static void notifySucceeded(OperationCallback callback) {
        // A null callback is ignored.
        if (callback != null) {
            callback.onSucceeded();
        }
    }

    /**
     * <p>Notify callback has succeeded and support data.</p>
     *
     * @param callback The callback to notify.
     * @param data     The data to support.
     */
    public static void notifySucceededWithData(OperationCallback callback, HashMap<String, Object> data) {
        // A null callback is ignored, and the data is passed on as given, including null.
        if (callback != null) {
            callback.onSucceeded(data);
        }
    }
}
