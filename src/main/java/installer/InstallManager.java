package installer;

/**
 * Holds the process-wide install state for ApplicationManager.installApp; the result of one
 * installation reaches the caller through InstallCallback.
 */
public final class InstallManager {

    private static InstallManager instance;

    private InstallManager() {
    }

    public static synchronized InstallManager getInstance() {
        if (instance == null) {
            instance = new InstallManager();
        }
        return instance;
    }

    /**
     * Outcome of one installation, from the platform installer (InstallerKind.Android) or the
     * partner updater (InstallerKind.Orange).
     */
    public interface InstallCallback {
        void onInstallSuccess(InstallerKind kind);

        void onInstallFailed(InstallerKind kind, InstallFailureReason reason);

        void onInstallTimeout();
    }
}
