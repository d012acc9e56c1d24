package installer;

/**
 * Posted with the installer timeout: when the partner installation has not reported back by then
 * (still installing), the installation counts as timed out.
 */
public final class InstallTimeoutTask implements Runnable {
    private final int timeoutSeconds;
    private final InstallManager.InstallCallback callback;

    public InstallTimeoutTask(int timeoutSeconds, InstallManager.InstallCallback callback) {
        this.timeoutSeconds = timeoutSeconds;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (InstallStateHolder.installing) {
            InstallStateHolder.installing = false;
            if (callback != null) {
                callback.onInstallTimeout();
            }
        }
    }
}
