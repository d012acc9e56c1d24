package installer;

/** Whether an APK installation through the partner installer is under way (one at a time). */
public final class InstallStateHolder {
    public static volatile boolean installing;

    private InstallStateHolder() {
    }
}
