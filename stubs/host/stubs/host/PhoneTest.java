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
        closeWindows();
        StandInServer.stop();
    }

    /**
     * The phone is switched off: the windows still showing go, and their views detach as when the app's process ends.
     * Robolectric keeps the app's static state (e.g. the views registered with the event bus) for the next test but
     * frees the native canvases of this one; a view of this test drawn during the next would fail.
     */
    @SuppressWarnings("unchecked")
    protected static void closeWindows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            java.lang.reflect.Method remove = global.getMethod("removeView", android.view.View.class, boolean.class);
            for (android.view.View root : new java.util.ArrayList<>((java.util.List<android.view.View>) views.get(instance))) {
                // A pop-up window goes with the window it belongs to.
                if (((java.util.List<android.view.View>) views.get(instance)).contains(root)) remove.invoke(instance, root, true);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
