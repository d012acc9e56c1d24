/*
 * Checks, through the app's UI, what reaches each analytics library and whether a push message
 * shows a notification. Each test first sets the analytics app config on the server, and the
 * shadows record every event into the shared SENT list before passing it on to the real library.
 * Tests then wait on SENT for the expected entries and look up single events with sent() and
 * gtmDetails(). The settings switch is flipped through the settings screen by sendUsageStatistics,
 * so each test reaches the opt-in state the way a user would, before it opens a game page.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.widget.CompoundButton;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import stubs.host.Phone;
import stubs.host.PhoneTest;
import stubs.host.StandInServer;

/**
 * Analytics: the events the app hands to the analytics SDKs (Mixpanel, Firebase Analytics for GTM, CleverTap),
 * which are the real libraries; the shadows below only note what each SDK was handed, then let it run.
 * Push: a push message reaches the CleverTap push client, which shows it.
 */
@Config(shadows = {AnalyticsTest.MixpanelSeen.class, AnalyticsTest.FirebaseSeen.class, AnalyticsTest.CleverTapSeen.class})
public class AnalyticsTest extends PhoneTest {
    /** The analytics object of the app config as the operator switches analytics on (Facebook and Adjust stay off). */
    private static final String ANALYTICS = "{\"enabled\": true, \"isDataCollectionEnabled\": true,"
            + " \"mixpanel\": {\"enabled\": true, \"token\": \"standin0mixpanel0token\"},"
            + " \"GTM\": {\"enabled\": true},"
            + " \"Facebook\": {\"enabled\": false},"
            + " \"CleverTap\": {\"enabled\": true, \"accountId\": \"TEST-STAND-IN\", \"token\": \"standin-clevertap-token\"}}";

    /** One event an SDK was handed: the SDK, the event's name, its properties. */
    static final class Sent {
        /**
         * Which library got the event: "Mixpanel", "Firebase" or "CleverTap", as the shadows below
         * set it.
         */
        final String sdk;
        final String name;
        final Map<String, String> properties;

        Sent(String sdk, String name, Map<String, String> properties) {
            this.sdk = sdk;
            this.name = name;
            // Every value is already turned into a string by the shadow that records it, so tests
            // compare plain strings.
            this.properties = properties;
        }

        @Override
        public String toString() {
            // Used only through SENT.toString(), so a failed assertion prints every recorded
            // event.
            return sdk + " " + name + " " + properties;
        }
    }

    // Static because each shadow instance is created by Robolectric and has no link to the test
    // instance. It is synchronized because the libraries may call their shadows on their own
    // threads while the test thread reads the list.
    private static final List<Sent> SENT = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void operatorEnablesAnalytics() {
        // The list is static and outlives each test, so it must be emptied first or a test would
        // see an earlier test's events.
        SENT.clear();
        // Each test starts with all three clients enabled in the config; a test that needs another
        // setting overrides one key afterwards, as aClientTheConfigLeavesOffGetsNothing does.
        StandInServer.backend().setAppConfig("analytics", JsonParser.parseString(ANALYTICS));
    }

    private static List<Sent> sent(String sdk, String name) {
        List<Sent> found = new ArrayList<>();
        // A synchronized list only guards single calls, so iterating it needs a lock on the list
        // itself, or a concurrent add could throw ConcurrentModificationException.
        synchronized (SENT) {
            for (Sent s : SENT) if (s.sdk.equals(sdk) && s.name.equals(name)) found.add(s);
        }
        return found;
    }

    /** Sets the "Send usage statistics" switch of the settings screen as a person would, then goes back home. */
    private static Phone sendUsageStatistics(Phone phone, boolean on) {
        phone.tap("Settings");
        // Tapping only when the state differs makes the helper work whatever the switch was left
        // at. The assertion after it proves that the tap took effect.
        if (((CompoundButton) phone.find("Send usage statistics")).isChecked() != on) phone.tap("Send usage statistics");
        assertEquals(phone.describe(), on, ((CompoundButton) phone.find("Send usage statistics")).isChecked());
        return phone.back();
    }

    /** The details screen's events GTM got: screen views (Firebase "Screen") titled "Article Details". */
    private static List<Sent> gtmDetails() {
        List<Sent> found = new ArrayList<>();
        // The Firebase name is the fixed "Screen", so the page is told apart by its PT property,
        // which holds "Page Title" with spaces turned into underscores.
        for (Sent s : sent("Firebase", "Screen")) if ("Article_Details".equals(s.properties.get("PT"))) found.add(s);
        return found;
    }

    /** Mixpanel, GTM (Firebase Analytics) and CleverTap each got the game details screen's event. */
    private static boolean eachClientGotTheDetailsEvent() {
        // All three must hold at once, because the clients collect the stream on their own and
        // each may get the event at a different time.
        return !sent("Mixpanel", "Article Details").isEmpty() && !gtmDetails().isEmpty()
                && !sent("CleverTap", "Article Details").isEmpty();
    }

    @Test
    public void openingAGamesDetailsPublishesItsEventToEachEnabledClient() {
        Phone phone = sendUsageStatistics(new Phone().launch(), true);
        phone.tap("Star Racer");
        assertEquals(phone.describe(), "RenderableGamesDetailsActivity", phone.top().getClass().getSimpleName());
        // waitUntil is given a limit of 15000 because the events reach the clients asynchronously,
        // after analytics initialization.
        assertTrue(SENT.toString(), phone.waitUntil(AnalyticsTest::eachClientGotTheDetailsEvent, 15000));

        Map<String, String> mixpanel = sent("Mixpanel", "Article Details").get(0).properties;
        assertEquals(mixpanel.toString(), "GAME", mixpanel.get("Event Value"));
        // Event Type is "Screen View" even though the event was built as a page view, so the
        // Mixpanel client renames the type.
        assertEquals(mixpanel.toString(), "Screen View", mixpanel.get("Event Type"));

        // GTM gets the keys' initials and underscores for spaces.
        Map<String, String> gtm = gtmDetails().get(0).properties;
        assertEquals(gtm.toString(), "Article_Details", gtm.get("PT"));
        // For example "Event Value" becomes EV, built from the initials of its two words.
        assertEquals(gtm.toString(), "GAME", gtm.get("EV"));

        Map<String, String> cleverTap = sent("CleverTap", "Article Details").get(0).properties;
        assertEquals(cleverTap.toString(), "GAME", cleverTap.get("Event Value"));
        assertEquals(cleverTap.toString(), "Article Details", cleverTap.get("Page Category"));
        // The super properties go with the event.
        assertEquals(cleverTap.toString(), "Not Logged In", cleverTap.get("Authorization Status"));
    }

    @Test
    public void aSignedInUsersEventsCarryTheMarketingFlavorOfTheirPortalTrackingId() {
        Phone phone = sendUsageStatistics(new Phone().launch(), true).signIn("ben", "ben-pass");
        phone.tap("Star Racer");
        // It also waits for Mixpanel's "Login" event, so that sign-in has been processed and the
        // super properties read by the later assertions already reflect the signed-in state.
        assertTrue(SENT.toString(), phone.waitUntil(() -> !sent("Mixpanel", "Login").isEmpty() && eachClientGotTheDetailsEvent(), 15000));
        assertEquals(phone.describe(), "RenderableGamesDetailsActivity", phone.top().getClass().getSimpleName());
        Map<String, String> cleverTap = sent("CleverTap", "Article Details").get(0).properties;
        assertEquals(cleverTap.toString(), "Logged In", cleverTap.get("Authorization Status"));
        assertEquals(cleverTap.toString(), "OFFPORTAL", cleverTap.get("Marketing Flavor"));
    }

    @Test
    public void aClientTheConfigLeavesOffGetsNothing() {
        // Only the Mixpanel flag is overridden inside the analytics object that @Before set, so
        // the other two clients stay enabled.
        StandInServer.backend().setAppConfig("analytics.mixpanel.enabled", new JsonPrimitive(false));
        Phone phone = sendUsageStatistics(new Phone().launch(), true);
        phone.tap("Star Racer");
        assertTrue(SENT.toString(), phone.waitUntil(() -> !gtmDetails().isEmpty() && !sent("CleverTap", "Article Details").isEmpty(), 15000));
        // A grace period after the other two arrived, so that an empty Mixpanel result means
        // nothing was sent and not that it was still on its way.
        phone.settle(2000);
        assertTrue(SENT.toString(), sent("Mixpanel", "Article Details").isEmpty());
    }

    @Test
    public void withTheAnalyticsSettingOffNothingIsPublished() {
        Phone phone = sendUsageStatistics(new Phone().launch(), false);
        phone.tap("Star Racer");
        assertEquals(phone.describe(), "RenderableGamesDetailsActivity", phone.top().getClass().getSimpleName());
        // The first game's event would be dropped while the switch is off, and the counts below
        // check that it is never delivered later, even though the stream replays buffered events
        // to late collectors.
        phone.back();

        // Once the person switches analytics on, the next game's details are published, and only those.
        sendUsageStatistics(phone, true).tap("Puzzle Garden");
        assertTrue(SENT.toString(), phone.waitUntil(AnalyticsTest::eachClientGotTheDetailsEvent, 15000));
        phone.settle(2000);
        // Exactly one each: if the event from the earlier, opted-out visit leaked through, the
        // count would be 2.
        assertEquals(SENT.toString(), 1, sent("Mixpanel", "Article Details").size());
        assertEquals(SENT.toString(), 1, gtmDetails().size());
        assertEquals(SENT.toString(), 1, sent("CleverTap", "Article Details").size());
    }

    @Test
    public void aPushMessageFromCleverTapShowsItsNotification() {
        Phone phone = new Phone().launch();
        Map<String, String> push = new LinkedHashMap<>();
        push.put("wzrk_pn", "true");
        push.put("wzrk_acct_id", "TEST-STAND-IN");
        // The wzrk_ keys make the message one that CleverTap handles; the account id matches the
        // one in ANALYTICS.
        push.put("wzrk_pid", "standin-push-1");
        // The campaign shows on the app's notification channel.
        push.put("wzrk_cid", RuntimeEnvironment.getApplication().getString(de.o2.android.app.games.R.string.notification_channel));
        push.put("nt", "Weekend deal");
        push.put("nm", "Star Racer is half price until Sunday.");
        phone.receivePush(push);

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The shadow NotificationManager records what was posted, so the test polls it until
        // CleverTap's asynchronous rendering has posted something.
        assertTrue(phone.describe(), phone.waitUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 15000));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Weekend deal", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Star Racer is half price until Sunday.", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    // ---------------------------------------------------------------- what the SDKs were handed

    @Implements(MixpanelAPI.class)
    public static class MixpanelSeen {
        @RealObject private MixpanelAPI real;

        @Implementation
        protected void track(String eventName, JSONObject properties) {
            Map<String, String> props = new LinkedHashMap<>();
            if (properties != null) {
                for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // optString turns every JSON value, including numbers and nested objects, into
                    // a string; a null properties object leaves the map empty.
                    props.put(key, properties.optString(key));
                }
            }
            SENT.add(new Sent("Mixpanel", eventName, props));
            // The call must go to the real method through the reflector, because calling
            // real.track here would reach this shadow again and recurse.
            reflector(MixpanelDirect.class, real).track(eventName, properties);
        }
    }

    @ForType(MixpanelAPI.class)
    interface MixpanelDirect {
        @Direct
        void track(String eventName, JSONObject properties);
    }

    @Implements(FirebaseAnalytics.class)
    public static class FirebaseSeen {
        @RealObject private FirebaseAnalytics real;

        @Implementation
        protected void logEvent(String name, Bundle params) {
            Map<String, String> props = new LinkedHashMap<>();
            // String.valueOf stores a null bundle value as "null" rather than failing.
            if (params != null) for (String key : params.keySet()) props.put(key, String.valueOf(params.get(key)));
            SENT.add(new Sent("Firebase", name, props));
            reflector(FirebaseDirect.class, real).logEvent(name, params);
        }
    }

    @ForType(FirebaseAnalytics.class)
    interface FirebaseDirect {
        /**
         * Same bypass as MixpanelDirect, for FirebaseAnalytics.logEvent.
         */
        @Direct
        void logEvent(String name, Bundle params);
    }

    @Implements(CleverTapAPI.class)
    public static class CleverTapSeen {
        @RealObject private CleverTapAPI real;

        @Implementation
        protected void pushEvent(String eventName, Map<String, Object> eventActions) {
            Map<String, String> props = new LinkedHashMap<>();
            // Each value is recorded with String.valueOf, so a non-string value is compared by its
            // string form.
            if (eventActions != null) for (Map.Entry<String, Object> e : eventActions.entrySet()) props.put(e.getKey(), String.valueOf(e.getValue()));
            SENT.add(new Sent("CleverTap", eventName, props));
            reflector(CleverTapDirect.class, real).pushEvent(eventName, eventActions);
        }
    }

    @ForType(CleverTapAPI.class)
    interface CleverTapDirect {
        /**
         * Same bypass as MixpanelDirect, for CleverTapAPI.pushEvent.
         */
        @Direct
        void pushEvent(String eventName, Map<String, Object> eventActions);
    }
}
