// STAND-IN for the device's package parser: reads the small APKs the stand-in backend delivers (CommerceArea): a zip
// with a plain-text AndroidManifest.xml (package, versionCode, versionName, launcher activity, label) and the signer's
// certificate in META-INF/CERT.CRT. Used by the phone's installer (Phone) and by getPackageArchiveInfo
// (ShadowDevicePackageManager). Anything else is no stand-in APK (null).
package stubs.host;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class StandInApk {
    private StandInApk() { }

    /** The package an APK file holds, with its signer and launcher activity; null when it is no (complete) stand-in APK. */
    public static PackageInfo parse(File apk) {
        if (apk == null || !apk.isFile()) return null;
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry manifestEntry = zip.getEntry("AndroidManifest.xml");
            ZipEntry certEntry = zip.getEntry("META-INF/CERT.CRT");
            if (manifestEntry == null) return null;
            String manifest = new String(read(zip.getInputStream(manifestEntry)), StandardCharsets.UTF_8);
            String packageName = attribute(manifest, "package");
            if (packageName == null) return null;
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            String versionCode = attribute(manifest, "android:versionCode");
            info.versionCode = versionCode == null ? 0 : Integer.parseInt(versionCode);
            info.versionName = attribute(manifest, "android:versionName");
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.nonLocalizedLabel = attribute(manifest, "android:label");
            info.applicationInfo.sourceDir = apk.getPath();
            info.applicationInfo.publicSourceDir = apk.getPath();
            if (certEntry != null) {
                info.signatures = new Signature[] {new Signature(read(zip.getInputStream(certEntry)))};
            }
            Matcher activity = Pattern.compile("<activity[^>]*android:name=\"([^\"]+)\"").matcher(manifest);
            if (activity.find()) {
                ActivityInfo a = new ActivityInfo();
                a.name = activity.group(1).startsWith(".") ? packageName + activity.group(1) : activity.group(1);
                a.packageName = packageName;
                a.applicationInfo = info.applicationInfo;
                a.exported = true;
                info.activities = new ActivityInfo[] {a};
            }
            return info;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static String attribute(String manifest, String name) {
        Matcher m = Pattern.compile("\\s" + Pattern.quote(name) + "=\"([^\"]*)\"").matcher(manifest);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
