package installer;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package check for the install flow: whether a package is installed.
 */
public final class PackageVerifier {

    private PackageVerifier() {
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
