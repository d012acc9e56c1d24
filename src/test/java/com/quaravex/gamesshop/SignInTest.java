package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.host.Phone;
import stubs.host.StandInServer;

/** J5, J27, J34, J37: sign-in and session, from the launcher, against the stand-in's users (data/users.json). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignInTest {
    @Before
    public void startBackend() throws Exception {
        StandInServer.start();
    }

    @After
    public void stopBackend() {
        StandInServer.stop();
    }

    /** Requests the backend saw after the first n, as "METHOD path bearer". */
    private static List<String> requestsSince(int n) {
        List<String> all = StandInServer.backend().requests();
        return all.subList(n, all.size());
    }

    @Test
    public void webLoginWithAKnownUserSignsIn() {
        Phone phone = new Phone().launch();
        int before = StandInServer.backend().requests().size();
        phone.signIn("anna", "anna-pass");
        assertNull(phone.describe(), phone.webView());
        assertTrue(phone.describe(), phone.texts().contains("You are signed in."));
        List<String> after = requestsSince(before);
        assertTrue(after.toString(), after.stream().anyMatch(r -> r.startsWith("GET /structure/") && r.endsWith(" user-anna")));
        assertEquals(phone.describe(), "MainActivity", phone.top().getClass().getSimpleName());
    }
}
