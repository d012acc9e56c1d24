// STAND-IN for the device's package manager reading an APK file (PackageManager.getPackageArchiveInfo): a stand-in
// APK (StandInApk) gives its package, version and signer; any other file goes to Robolectric's own parser.
// Registered in robolectric.properties (shadows=...).
package stubs.host;

import android.content.pm.PackageInfo;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowDevicePackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        PackageInfo standIn = StandInApk.parse(archiveFilePath == null ? null : new File(archiveFilePath));
        return standIn != null ? standIn : super.getPackageArchiveInfo(archiveFilePath, flags);
    }
}
