// STAND-IN for the app's native library "keys" (libkeys.so): a Robolectric shadow of the two native
// methods of com.quaravex.nitro.NitroApplication, returning the stand-in key and IV (StandInKeys) with
// which src/main/assets/APIConfig.txt and AppConfig.txt are encrypted (ConfigEncryptor).
// Registered in robolectric.properties (shadows=stubs.host.ShadowNitroApplication); NitroApplication's
// package must be instrumented (instrumentedPackages) for a shadow to apply.
package stubs.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

@Implements(className = "com.quaravex.nitro.NitroApplication", isInAndroidSdk = false)
// Extends ShadowApplication: Robolectric casts the shadow of the application object to it.
public class ShadowNitroApplication extends ShadowApplication {

    @Implementation
    protected String getConfigEncryptionKey() {
        return StandInKeys.KEY;
    }

    @Implementation
    protected String getConfigEncryptionIv() {
        return StandInKeys.IV;
    }
}
