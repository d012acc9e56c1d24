/*
 * Start-up tests launch a fresh Phone against StandInServer and check where the splash bootstrap
 * lands: home, NetworkErrorActivity, or an update dialog. Faults are injected before launch by
 * stopping the server, marking the config unreadable, releasing a newer app version or serving a
 * translation. The retry tests then lift the fault and tap Try again on the same Phone, showing
 * recovery without a new launch.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import stubs.host.Phone;
import stubs.host.PhoneTest;
import stubs.host.StandInServer;

/**
 * The program starts as on a phone, runs the splash bootstrap against the backend and shows home;
 * the network-error screen and its retry; the forced update; served translations.
 */
public class StartTest extends PhoneTest {
    @Test
    public void launchReachesHomeWithTheGamesOfTheHomeStructure() {
        Phone phone = new Phone().launch();
        assertEquals(phone.describe(), "MainActivity", phone.top().getClass().getSimpleName());
        // The game's title appearing shows that the home structure was fetched and rendered.
        assertTrue(phone.describe(), phone.texts().contains("Star Racer"));
    }

    @Test
    public void withTheServerDownTheErrorScreenShowsAndRetryReachesHomeOnceItIsBack() throws Exception {
        // With the server stopped before launch, the first bootstrap request fails.
        StandInServer.stop();
        Phone phone = new Phone().launch();
        assertEquals(phone.describe(), "NetworkErrorActivity", phone.top().getClass().getSimpleName());

        StandInServer.start();
        // After the server is restarted, retrying on the same phone reruns the bootstrap from the
        // error screen.
        phone.tap("Try again");
        assertEquals(phone.describe(), "MainActivity", phone.top().getClass().getSimpleName());
        assertTrue(phone.describe(), phone.texts().contains("Star Racer"));
    }

    @Test
    public void withTheConfigUnreadableTheErrorScreenShowsAloneAndRetryReachesHomeOnceItIsServed() {
        // Only the config read fails while the other endpoints stay up, so the request log can
        // show which later steps were skipped.
        StandInServer.backend().setUnreadable("config", true);
        Phone phone = new Phone().launch();
        assertEquals(phone.describe(), "NetworkErrorActivity", phone.top().getClass().getSimpleName());
        assertNull(phone.describe(), phone.dialog());
        // The start took no step after the failed config: no subscription types, version check or auto-login.
        java.util.List<String> requests = StandInServer.backend().requests();
        // The absence of any lcm or police request shows that the bootstrap stopped at the config.
        assertTrue(requests.toString(), requests.stream().noneMatch(r -> r.startsWith("GET /lcm/") || r.startsWith("GET /police/")));

        phone.tap("Try again");
        // While the config is still unreadable, the retry fails again and stays on the error
        // screen with no dialog.
        assertEquals(phone.describe(), "NetworkErrorActivity", phone.top().getClass().getSimpleName());
        assertNull(phone.describe(), phone.dialog());

        StandInServer.backend().setUnreadable("config", false);
        phone.tap("Try again");
        assertEquals(phone.describe(), "MainActivity", phone.top().getClass().getSimpleName());
        assertTrue(phone.describe(), phone.texts().contains("Star Racer"));
    }

    @Test
    public void aForcedUpdateShowsItsDialogAndDecliningClosesTheApp() {
        // The app is version 167; 168 is the new minimum.
        StandInServer.backend().releaseAppVersion("com.example.games", 170, 168);
        Phone phone = new Phone().launch();
        assertNotNull(phone.describe(), phone.dialog());
        assertTrue(phone.describe(), phone.texts().contains("Update required"));

        phone.tap("Cancel");
        // Cancelling leaves no activity, so the app has closed.
        assertNull(phone.describe(), phone.top());
    }

    @Test
    public void anAcceptedUpdateOfAnUnknownUrlTypeShowsTheUpdateErrorAndEntersTheApp() {
        // Here the minimum of 150 is below the installed version, so the update is only offered,
        // and its store type is one the app does not know.
        StandInServer.backend().releaseAppVersion("com.example.games", 170, 150, "unknownStore");
        Phone phone = new Phone().launch();
        assertTrue(phone.describe(), phone.texts().contains("Update available"));

        phone.tap("OK");
        assertTrue(phone.describe(), phone.texts().contains("Update failed"));
        // Dismissing the update error continues into the app rather than closing it.
        phone.tap("OK");
        assertEquals(phone.describe(), "MainActivity", phone.top().getClass().getSimpleName());
    }

    @Test
    public void aTextTheI18nServiceServesReplacesTheBundledOne() throws Exception {
        // The service serves an override for the error screen's message key.
        StandInServer.backend().setTranslation("en", "networkErrorActivity_message", "The games service cannot be reached.");
        Phone phone = new Phone().launch();
        assertEquals(phone.describe(), "MainActivity", phone.top().getClass().getSimpleName());

        // Offline, the next start fails: its error screen speaks the text the service served before.
        StandInServer.stop();
        phone = new Phone().launch();
        assertEquals(phone.describe(), "NetworkErrorActivity", phone.top().getClass().getSimpleName());
        // This second launch fails offline, yet the error screen shows the served text, so the
        // translation from the earlier start was kept on the phone.
        assertTrue(phone.describe(), phone.texts().contains("The games service cannot be reached."));
    }
}
