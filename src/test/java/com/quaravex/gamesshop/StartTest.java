package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.host.Phone;
import stubs.host.StandInServer;

/** J1, J2, J4: the program starts as on a phone, runs the splash bootstrap against the backend and shows home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    @Before
    public void startBackend() throws Exception {
        StandInServer.start();
    }

    @After
    public void stopBackend() {
        StandInServer.stop();
    }

    @Test
    public void launchReachesHomeWithTheGamesOfTheHomeStructure() {
        Phone phone = new Phone().launch();
        assertEquals(phone.describe(), "MainActivity", phone.top().getClass().getSimpleName());
        assertTrue(phone.describe(), phone.texts().contains("Star Racer"));
    }
}
