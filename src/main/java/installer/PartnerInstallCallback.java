package installer;

import partner.installer.PartnerInstaller;

/**
 * Hands the partner installer's result to the install listener: PartnerInstaller.ResultReporter
 * reports 1 as success and every other code as a failure.
 */
public final class PartnerInstallCallback extends PartnerInstaller.ResultReporter {
    public final InstallManager.InstallCallback listener;

    public PartnerInstallCallback(InstallManager.InstallCallback listener) {
        this.listener = listener;
    }

    /**
     * A failure before the service answered (3: binding failed, 4: binding refused with a
     * SecurityException), reported like a result of the service.
     */
    public void onFailure(int code, String tag) {
        report(code, tag);
    }
}
