/*
 * The frame of the job tests: each runs the app under Robolectric on a phone-sized screen, with the stand-in backend
 * started before the test and stopped after it.
 */
package stubs.host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class PhoneTest {
    @Before
    public void startBackend() throws Exception {
        forgetFileProviderRoots();
        StandInServer.start();
    }

    /**
     * Each test is a phone of its own: Robolectric gives it new files, cache and external files dirs. FileProvider
     * keeps the roots it resolved from those dirs in a static cache (per authority), which on a phone lives as long
     * as the process and its dirs; here it would outlive the test and name the dirs of an earlier one ("Failed to
     * find configured root"). The new phone starts with none.
     */
    private static void forgetFileProviderRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        }
    }

    @After
    public void stopBackend() {
        // The screens of this test close before the next one starts (as the app's process ends on a phone).
        Phone.closeAll();
        StandInServer.stop();
    }
}
