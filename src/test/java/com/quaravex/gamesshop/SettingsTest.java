package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import com.quaravex.nitro.managers.SettingsManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import stubs.host.CommerceArea;
import stubs.host.Phone;
import stubs.host.PhoneTest;
import stubs.host.SettingsArea;
import stubs.host.StandInServer;

/** Settings toggles, config-driven popups, language change, tutorial, migration and secure storage. */
public class SettingsTest extends PhoneTest {
    private static CompoundButton checkbox(Phone phone, String title) {
        assertTrue(phone.describe(), phone.find(title) instanceof CompoundButton);
        return (CompoundButton) phone.find(title);
    }

    @Test
    public void switchingAnalyticsOffStoresTheSettingAndSurvivesARestart() {
        Phone phone = new Phone().launch().signIn("anna", "anna-pass").tap("Settings");
        if (!checkbox(phone, "Send usage statistics").isChecked()) {
            phone.tap("Send usage statistics");
            assertTrue(phone.describe(), checkbox(phone, "Send usage statistics").isChecked());
            assertEquals("true", SettingsArea.userDataValue("user-anna", "sendAnalyticsReports"));
        }
        phone.tap("Send usage statistics");
        assertFalse(phone.describe(), checkbox(phone, "Send usage statistics").isChecked());
        assertEquals(Boolean.FALSE, SettingsManager.fetchValue("sendAnalyticsReports"));
        // The signed-in user's choice is kept by the server too.
        assertEquals("false", SettingsArea.userDataValue("user-anna", "sendAnalyticsReports"));

        Phone again = new Phone().launch().tap("Settings");
        assertFalse(again.describe(), checkbox(again, "Send usage statistics").isChecked());
    }

    @Test
    public void choosingAnotherLanguageRestartsIntoItsTranslations() {
        Phone phone = new Phone().launch().tap("Settings");
        phone.choose("#spinner", "Deutsch");
        assertEquals(phone.describe(), "MainActivity", phone.top().getClass().getSimpleName());
        assertTrue(phone.describe(), phone.texts().contains("Rätsel"));
        assertTrue(phone.describe(), phone.texts().contains("Einstellungen"));
        assertEquals("de", SettingsManager.getInstance().appLocale.getValue());

        // And back: the choice stays until the person changes it again.
        phone.tap("Einstellungen").choose("#spinner", "English");
        assertTrue(phone.describe(), phone.texts().contains("Puzzle"));
        assertEquals("en", SettingsManager.getInstance().appLocale.getValue());
    }

    @Test
    public void aPopupClickShowsTheConfiguredTextsAndItsButtonRunsTheClickUrl() {
        Phone phone = new Phone().launch().tap("Settings").tap("About the games club");
        assertNotNull(phone.describe(), phone.dialog());
        assertTrue(phone.describe(), phone.texts().contains("The games club"));
        assertTrue(phone.texts().toString(), phone.texts().contains("One subscription, every game of the catalogue."));
        phone.tap("Next");
        assertNull(phone.describe(), phone.dialog());
        assertFalse(phone.describe(), phone.texts().contains("Send usage statistics"));
        assertTrue(phone.describe(), phone.texts().contains("One subscription, every game of the catalogue."));
        // the club page's title stands above its text
        assertTrue(phone.describe(), phone.find("#tvHeader").getBottom() <= phone.find("#tvContent").getTop());
    }

    @Test
    public void dismissingAPopupShownFewerThanTimesToShowSchedulesTheReminder() {
        Phone phone = new Phone().launch().tap("Settings").tap("Games club offer");
        assertNotNull(phone.describe(), phone.dialog());
        assertTrue(phone.texts().toString(), phone.texts().contains("Play more games"));
        phone.back();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("no reminder scheduled; count=" + SettingsManager.fetchValue("clubOfferPopupCount") + " dialog=" + phone.dialog() + "\n" + phone.describe(), alarm);
        long inHours = TimeUnit.MILLISECONDS.toHours(alarm.triggerAtTime - org.robolectric.shadows.ShadowSystem.currentTimeMillis() + 60_000);
        assertEquals(24, inHours);

        // When the time comes the system delivers the alarm; the reminder shows as a notification.
        alarms.fireAlarm(alarm);
        phone.settle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(1);
        assertNotNull("no reminder shown", shown);
        assertEquals("Still curious?", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void thePushOptInPopupShowsOnHomeAfterTheConfiguredUserActionsAndItsButtonOptsIn() {
        Phone phone = new Phone().launch().signIn("anna", "anna-pass").tap("Settings");
        if (checkbox(phone, "Push notifications").isChecked()) phone.tap("Push notifications");
        assertEquals(Boolean.FALSE, SettingsManager.getInstance().pushNotificationOption.getValue());
        // The app config switched on comes with the next start.
        StandInServer.backend().setAppConfig("showNotificationPopup", new com.google.gson.JsonPrimitive(true));
        phone.restart();
        assertNull(phone.describe(), phone.dialog());
        // maxUserActionsCount is 2: home's choice of its first tab and of its bottom bar's first item and a move
        // through the bottom bar make three.
        phone.tap("Race track");
        assertEquals(phone.describe(), "MainActivity", phone.top().getClass().getSimpleName());
        assertTrue(phone.describe(), phone.texts().contains("Stay in the game"));
        phone.tap("Turn on");
        assertNull(phone.describe(), phone.dialog());
        assertEquals(Boolean.TRUE, SettingsManager.getInstance().pushNotificationOption.getValue());
    }

    /** Plays the installed Puzzle Garden from its details page and comes back to home. */
    private static void playAndComeBack(Phone phone) {
        phone.tap("Puzzle Garden").tap("#actionButton").back();
    }

    @Test
    public void theRatePopupShowsAfterTheConfiguredPlaysAndItsButtonsCountARefusalOrOpenTheStorePage() throws Exception {
        StandInServer.backend().setAppConfig("showRateTheAppPopup", new com.google.gson.JsonPrimitive(true));
        CommerceArea.owns("user-anna", "1002");
        Phone phone = new Phone();
        phone.install(CommerceArea.apkFile("1002"));
        phone.launch().signIn("anna", "anna-pass");
        // gamePlays is 2: the popup shows as the app's screen comes back after the second play.
        playAndComeBack(phone);
        assertNull(phone.describe(), phone.dialog());
        playAndComeBack(phone);
        assertTrue(phone.describe(), phone.texts().contains("Enjoying the games?"));
        // A refusal starts the count of plays again.
        phone.tap("No, thanks");
        playAndComeBack(phone);
        assertNull(phone.describe(), phone.dialog());
        playAndComeBack(phone);
        phone.tap("Rate now");
        Intent store = phone.outsideIntents().get(phone.outsideIntents().size() - 1);
        assertEquals("market://details?id=de.o2.android.app.games", String.valueOf(store.getData()));
        assertEquals(4, phone.othersStarted().size());
    }

    @Test
    public void theTutorialShowsItsFirstStepOnHomeWhenTheConfigEnablesIt() {
        StandInServer.backend().setAppConfig("showTutorial", new com.google.gson.JsonPrimitive(true));
        Phone phone = new Phone().launch();
        // The person swipes through the recommended games; when the row comes to rest, the tutorial explains it.
        phone.swipe("Star Racer", -150, 0);
        assertTrue(phone.describe() + phone.texts(), phone.texts().contains("Swipe through the featured games"));
        phone.tap("#tutorial_close_button");
        assertNull(phone.describe(), phone.dialog());

        // Shown once: the same swipe later shows no tutorial.
        phone.swipe("Star Racer", 150, 0);
        assertNull(phone.describe(), phone.dialog());
        assertFalse(phone.texts().toString(), phone.texts().contains("Swipe through the featured games"));
    }

    @Test
    public void oldDefaultPreferencesAreMigratedOnceAtStart() {
        Context app = RuntimeEnvironment.getApplication();
        // The older version of the app kept these settings in the default preferences.
        SharedPreferences old = PreferenceManager.getDefaultSharedPreferences(app);
        old.edit().putBoolean("send_analytics_reports", true).putBoolean("send_crash_reports", true).commit();
        Phone phone = new Phone().restart();
        assertEquals(Boolean.TRUE, SettingsManager.fetchValue("sendAnalyticsReports"));
        assertEquals(Boolean.TRUE, SettingsManager.fetchValue("sharedPrefsMigrated"));

        // Migrated once: what the old preferences say later is not taken over again.
        old.edit().putBoolean("send_analytics_reports", false).commit();
        phone.restart().tap("Settings");
        assertTrue(phone.describe(), checkbox(phone, "Send usage statistics").isChecked());
        assertTrue(phone.describe(), checkbox(phone, "Send crash reports").isChecked());
    }

    @Test
    public void aSecureValueIsStoredEncryptedAndReadBack() {
        new Phone().launch();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences store = SettingsManager.Companion.getSharedPreferences();
        // The client token the splash screen obtained is kept as a secure value.
        String token = SettingsManager.getInstance().accessToken.getValue();
        assertNotNull(token);
        assertTrue(token + " " + store.getAll(), store.getBoolean("s_accessToken", false));
        String raw = store.getString("accessToken", "");
        assertFalse(raw, raw.contains(token));
        assertEquals(token, SettingsManager.fetchValue("accessToken", true));
    }

    @Test
    public void aRootedPhoneIsToldTheAppCannotRunOnItAndTheAppCloses() {
        // A rooted phone: the root manager Magisk is installed on it.
        android.content.pm.PackageInfo magisk = new android.content.pm.PackageInfo();
        magisk.packageName = "com.topjohnwu.magisk";
        magisk.applicationInfo = new android.content.pm.ApplicationInfo();
        magisk.applicationInfo.packageName = magisk.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(magisk);
        Phone phone = new Phone().launch();
        assertTrue(phone.describe(), phone.texts().contains("This app cannot be used on a rooted device."));
        phone.tap("Close");
        assertNull(phone.describe(), phone.top());
        // The app went no further than its root check: it never asked for its configuration.
        assertFalse(StandInServer.backend().requests().toString(),
                StandInServer.backend().requests().stream().anyMatch(r -> r.startsWith("GET /structure/structure/config")));
    }
}
