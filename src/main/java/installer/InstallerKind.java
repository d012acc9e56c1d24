package installer;

/** Which installer an installation went through: the platform's, or the partner's updater. */
public enum InstallerKind {
    Android,
    Orange
}
