package com.quaravex.nitro.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.scottyab.rootbeer.RootBeer;

/**
 * Runs the RootBeer root detection off the main thread and hands the result to the callback on
 * the main thread.
 */
public class CheckRootTask {

    public interface RootTaskCallback {
        void onRootCheckFinished(boolean isRooted);
    }

    private final Context context;
    private final RootTaskCallback callback;

    public CheckRootTask(Context context, RootTaskCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public void execute() {
        new Thread(() -> {
            final boolean isRooted = new RootBeer(context).isRooted();
            new Handler(Looper.getMainLooper()).post(() -> callback.onRootCheckFinished(isRooted));
        }, "CheckRootTask").start();
    }
}
