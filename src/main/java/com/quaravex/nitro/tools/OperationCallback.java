package com.quaravex.nitro.tools;

import java.util.HashMap;

/** Result callback of an asynchronous operation; the variants with data fall back to the plain ones. */
public interface OperationCallback {
    default void onSucceeded() {
    }

    default void onSucceeded(HashMap<String, Object> data) {
        onSucceeded();
    }

    default void onFailed() {
    }

    default void onFailed(HashMap<String, Object> data) {
        onFailed();
    }

    default void onCanceled() {
    }

    default void onCanceled(HashMap<String, Object> data) {
        onCanceled();
    }
}
