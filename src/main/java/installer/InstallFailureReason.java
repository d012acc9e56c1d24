package installer;

/** Why an installation failed. */
public enum InstallFailureReason {
    /** The installer reported a failure without a reason. */
    Unspecified,
    /** The APK's signature is neither the app's nor an allowed one. */
    UnauthenticPackage
}
