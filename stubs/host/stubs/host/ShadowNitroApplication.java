// STAND-IN for the app's native library "keys" (libkeys.so): a Robolectric shadow of the two native
// methods of com.quaravex.nitro.NitroApplication, returning the stand-in key and IV (StandInKeys) with
// which src/main/assets/APIConfig.txt and AppConfig.txt are encrypted (ConfigEncryptor).
// Registered in robolectric.properties (shadows=stubs.host.ShadowNitroApplication); NitroApplication's
// package must be instrumented (instrumentedPackages) for a shadow to apply.
package stubs.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.Context;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(className = "com.quaravex.nitro.NitroApplication", isInAndroidSdk = false)
// Extends ShadowApplication: Robolectric casts the shadow of the application object to it.
public class ShadowNitroApplication extends ShadowApplication {

    // A phone starts each run of the app in a new process, where java.net.URL has no stream handler factory yet
    // and MainApplication.onCreate may set its own. Here one JVM hosts many runs: each new application object
    // (made before its onCreate) finds the factory unset again.
    public ShadowNitroApplication() {
        forgetUrlStreamHandlerFactory();
    }

    /** Unsets java.net.URL's stream handler factory, as a new process finds it (also for Phone.restart). */
    static void forgetUrlStreamHandlerFactory() {
        try {
            java.lang.reflect.Field factory = java.net.URL.class.getDeclaredField("factory");
            factory.setAccessible(true);
            factory.set(null, null);
            java.lang.reflect.Field handlers = java.net.URL.class.getDeclaredField("handlers");
            handlers.setAccessible(true);
            ((java.util.Map<?, ?>) handlers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @RealObject private Application nitroApplication;

    /**
     * The device has its ANDROID_ID before the app's process starts (the app's first analytics events, published from
     * onCreate, carry it); then the application attaches as written.
     */
    @Implementation
    protected void attachBaseContext(Context base) {
        Phone.giveDeviceAnId(base.getContentResolver());
        reflector(NitroApplicationReflector.class, nitroApplication).attachBaseContext(base);
    }

    @ForType(className = "com.quaravex.nitro.NitroApplication")
    interface NitroApplicationReflector {
        @Direct
        void attachBaseContext(Context base);
    }

    @Implementation
    protected String getConfigEncryptionKey() {
        return StandInKeys.KEY;
    }

    @Implementation
    protected String getConfigEncryptionIv() {
        return StandInKeys.IV;
    }
}
