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
        StandInServer.start();
    }

    @After
    public void stopBackend() {
        // The screens of this test close before the next one starts (as the app's process ends on a phone).
        Phone.closeAll();
        StandInServer.stop();
    }
}
