/*
 * Drives the app end to end through a Phone on Robolectric: each test opens a game's details page,
 * works its action button, download progress or voucher dialog, then checks both the labels on
 * screen and what CommerceArea recorded (licences, download requests, subscriptions). The private
 * helpers share one path: sign in as anna, open a game by its title, read the action button's
 * label and get a download running. Tests that must catch a download mid-transfer first slow it
 * with CommerceArea.lineSpeed so that a pause or cancel lands before the file is complete.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import stubs.host.CommerceArea;
import stubs.host.Phone;
import stubs.host.PhoneTest;
import stubs.host.StandInServer;

/** Get a game from its details page: buy, download, install, play. */
public class GetGameTest extends PhoneTest {
    /** Puzzle Garden is free (stubs/host/data/commerce.json); Star Racer is sold to own for 4.99. */
    private static final String FREE_GAME = "Puzzle Garden";
    /**
     * The article id keys the licence and download records and also names the downloaded file,
     * e.g. 1002.apk.
     */
    private static final String FREE_GAME_ID = "1002";
    /**
     * Checked through isInstalled and through the component of the intent that Play starts.
     */
    private static final String FREE_GAME_PACKAGE = "com.leafline.puzzlegarden";
    private static final String PRICED_GAME = "Star Racer";
    private static final String PRICED_GAME_ID = "1001";
    /**
     * The id CommerceArea files records under; these tests expect signing in as anna to map to it.
     */
    private static final String USER = "user-anna";

    /**
     * Every caller starts from this page, since the assertion fails if some other activity is on
     * top after the tap.
     */
    private static Phone signedInOnDetailsOf(String game) {
        Phone phone = new Phone().launch().signIn("anna", "anna-pass");
        phone.tap(game);
        assertEquals(phone.describe(), "RenderableGamesDetailsActivity", phone.top().getClass().getSimpleName());
        return phone;
    }

    /**
     * Where the download is expected on disk: the app's external files directory, one file per
     * article id.
     */
    private static File apk(String articleId) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), articleId + ".apk");
    }

    /**
     * Gives null rather than throwing when the page shows no action button, so a label taken
     * before a step can still be compared after it.
     */
    private static String actionLabel(Phone phone) {
        android.view.View button = phone.find("#actionButton");
        return button == null ? null : ((android.widget.TextView) button).getText().toString();
    }

    /** Taps the game's action button on its details page and lets the download start. */
    private static void startDownload(Phone phone) {
        // The first tap may raise a confirmation dialog before the download starts; the first wait
        // accepts either one, dialogs are then dismissed with back, and the second wait still
        // requires the download to be running.
        phone.tap("#actionButton");
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.dialog() != null || phone.texts().contains("Downloading"), 10000));
        while (phone.dialog() != null) phone.back();
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.texts().contains("Downloading"), 10000));
    }

    @Test
    public void freeGameIsBoughtDownloadedInstalledAndPlayed() {
        Phone phone = signedInOnDetailsOf(FREE_GAME);
        // The same steps as startDownload, written out here.
        phone.tap("#actionButton");
        // The purchase is confirmed and the download runs, its progress on the details page.
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.dialog() != null || phone.texts().contains("Downloading"), 10000));
        while (phone.dialog() != null) phone.back();
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.texts().contains("Downloading"), 10000));
        // List equality means exactly one licence, for this game alone.
        assertEquals(List.of(FREE_GAME_ID), CommerceArea.licencedArticles(USER));
        // The downloaded game goes to the phone's installer, and the button then offers to play it.
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.isInstalled(FREE_GAME_PACKAGE), 20000));
        // The uninstall button showing up marks the page switching to the installed state.
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.find("#button_uninstall") != null, 10000));
        // Opened again, the page shows the game as the user's own: ready to play.
        phone.back();
        phone.tap(FREE_GAME);
        assertEquals(phone.describe(), "Play", ((android.widget.TextView) phone.find("#actionButton")).getText().toString());
        phone.tap("#actionButton");
        // Play hands off to the game itself, so exactly one intent leaves the app and it targets
        // the game's package.
        assertEquals(1, phone.othersStarted().size());
        Intent game = phone.othersStarted().get(0);
        assertEquals(FREE_GAME_PACKAGE, game.getComponent().getPackageName());
    }

    @Test
    public void pricedGameWithoutPaymentMeansOrCreditIsRefused() {
        Phone phone = signedInOnDetailsOf(PRICED_GAME);
        phone.tap("#actionButton");
        assertTrue(phone.texts().contains("Purchase failed"));
        // The server's refusal text is shown in a web view, so it is read through webText rather
        // than texts.
        assertTrue(phone.webText(), phone.webText().contains("This game cannot be bought: your account has no payment method."));
        // A refused purchase grants no licence and starts no download.
        assertTrue(CommerceArea.licencedArticles(USER).isEmpty());
        assertTrue(CommerceArea.downloadRequests().isEmpty());
        // Closed, the failure leaves the button to try again.
        phone.tap("Close");
        assertEquals(phone.describe(), "Retry", actionLabel(phone));
    }

    @Test
    public void aGameWithSeveralOptionsOffersThemAllAndCancellingBringsTheButtonBack() {
        // Block Bounce is sold to own and also covered by Games Flat (commerce.json).
        Phone phone = signedInOnDetailsOf("Block Bounce");
        // Taken before the tap so that cancelling can be checked against the exact earlier label.
        String label = actionLabel(phone);
        phone.tap("#actionButton");
        assertTrue(phone.describe(), phone.texts().contains("How do you want to get this game?"));
        assertTrue(phone.describe(), phone.texts().contains("Buy once €1.99"));
        assertTrue(phone.describe(), phone.texts().contains("Games Flat"));
        phone.tap("Cancel");
        assertEquals(phone.describe(), label, actionLabel(phone));
    }

    @Test
    public void withSubscriptionCreditConsumingTakesOneCreditAndDelivers() {
        Phone phone = new Phone().launch().signIn("anna", "anna-pass");
        // Buys the Games Credits 3 subscription through the app's own flow, then returns to home.
        phone.tap("My subscriptions");
        phone.tap("Subscribe", "Games Credits 3");
        phone.tap("Subscribe now");
        phone.tap("Start playing");
        phone.back();
        phone.tap(PRICED_GAME);
        // With credit available, the priced game is offered for a credit instead of a price.
        assertEquals(phone.describe(), "Use credit", actionLabel(phone));
        phone.tap("#actionButton");
        // Each request is recorded as the id, a space, then its Range header or a dash; "1001 -"
        // is a full download with no range.
        assertTrue(phone.describe(), phone.waitUntil(() -> CommerceArea.downloadRequests().contains(PRICED_GAME_ID + " -"), 10000));
        assertEquals(List.of(PRICED_GAME_ID), CommerceArea.licencedArticles(USER));
        // One credit used: 3 down to 2.
        assertTrue(CommerceArea.subscriptions(USER).toString(), CommerceArea.subscriptions(USER).get(0).contains("\"credits\":2"));
    }

    @Test
    public void cancelledDownloadLeavesNoFileAndTheButtonReturnsToDownload() {
        Phone phone = signedInOnDetailsOf(FREE_GAME);
        // At 16 KiB per second the download is still running when the notification's Cancel is
        // tapped.
        CommerceArea.lineSpeed(16 * 1024);
        startDownload(phone);
        phone.tapNotificationAction("Cancel");
        assertTrue(phone.describe(), phone.waitUntil(() -> !phone.texts().contains("Downloading"), 10000));
        assertFalse(apk(FREE_GAME_ID).exists());
        // The licence stays after a cancel, so the button offers Install rather than a purchase.
        assertEquals(phone.describe(), "Install", actionLabel(phone));
    }

    @Test
    public void uninstallFromTheDetailsPageReturnsTheButtonToDownload() throws Exception {
        // Ownership and the installed package are set up before launch, so the page opens straight
        // on Play.
        CommerceArea.owns(USER, FREE_GAME_ID);
        Phone phone = new Phone();
        phone.install(CommerceArea.apkFile(FREE_GAME_ID));
        phone.launch().signIn("anna", "anna-pass").tap(FREE_GAME);
        assertEquals(phone.describe(), "Play", actionLabel(phone));
        phone.tap("#button_uninstall");
        assertFalse(phone.isInstalled(FREE_GAME_PACKAGE));
        assertEquals(phone.describe(), "Install", actionLabel(phone));
        assertTrue(phone.describe(), phone.find("#button_uninstall") == null);
    }

    @Test
    public void anotherGameInstallingLeavesTheOpenPagesButtonsAlone() {
        Phone phone = signedInOnDetailsOf(FREE_GAME);
        // The free game keeps downloading after its page is left; the priced game's page stays
        // open meanwhile.
        CommerceArea.lineSpeed(32 * 1024);
        startDownload(phone);
        phone.back();
        phone.tap(PRICED_GAME);
        assertFalse(phone.isInstalled(FREE_GAME_PACKAGE));
        String label = actionLabel(phone);
        // The other game finishing its install must leave this page's label and its missing
        // uninstall button unchanged.
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.isInstalled(FREE_GAME_PACKAGE), 30000));
        assertEquals(phone.describe(), label, actionLabel(phone));
        assertTrue(phone.describe(), phone.find("#button_uninstall") == null);
    }

    @Test
    public void gameInstalledOrRemovedOutsideTheAppShowsOnTheNextStart() throws Exception {
        CommerceArea.owns(USER, FREE_GAME_ID);
        Phone phone = signedInOnDetailsOf(FREE_GAME);
        assertEquals(phone.describe(), "Install", actionLabel(phone));
        // Installed behind the app's back; only the restart shows whether the change was picked
        // up.
        phone.install(CommerceArea.apkFile(FREE_GAME_ID));
        phone.restart().tap(FREE_GAME);
        assertEquals(phone.describe(), "Play", actionLabel(phone));
        phone.uninstall(FREE_GAME_PACKAGE);
        phone.restart().tap(FREE_GAME);
        assertEquals(phone.describe(), "Install", actionLabel(phone));
    }

    @Test
    public void pausedDownloadResumesWithARangeRequest() {
        Phone phone = signedInOnDetailsOf(FREE_GAME);
        CommerceArea.lineSpeed(16 * 1024);
        startDownload(phone);
        // Waits for some bytes on disk, so that the pause keeps a partial file.
        assertTrue(phone.waitUntil(() -> apk(FREE_GAME_ID).length() > 0, 10000));
        phone.tap("#downloadProgress");
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.texts().contains("Paused"), 10000));
        // The size kept becomes the start of the resume's range.
        long kept = apk(FREE_GAME_ID).length();
        assertTrue(kept > 0);
        CommerceArea.lineSpeed(0);
        phone.tap("#downloadProgress");
        assertTrue(phone.waitUntil(() -> CommerceArea.downloadRequests().size() == 2, 10000));
        // With 40960 bytes kept, the second request would read "1002 bytes=40960-", asking only
        // for the rest.
        assertEquals(FREE_GAME_ID + " bytes=" + kept + "-", CommerceArea.downloadRequests().get(1));
        // The whole game arrives: the installer takes it.
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.isInstalled(FREE_GAME_PACKAGE), 20000));
    }

    @Test
    public void validVoucherActivatesASubscription() {
        Phone phone = new Phone().launch().signIn("anna", "anna-pass").tap("Settings");
        phone.tap("Redeem a voucher");
        phone.type("#et_voucher_input", "CREDITS-2026-BETA").tap("Redeem");
        assertTrue(phone.describe(), phone.texts().contains("Voucher redeemed"));
        assertEquals(1, CommerceArea.subscriptions(USER).size());
        // A single voucher gives exactly one subscription, of type 502.
        assertTrue(CommerceArea.subscriptions(USER).get(0).contains("\"typeId\":\"502\""));
    }

    @Test
    public void usedOrUnknownVoucherShowsItsErrorAndActivatesNothing() {
        Phone phone = new Phone().launch().signIn("anna", "anna-pass").tap("Settings");
        phone.tap("Redeem a voucher");
        // The first redeem succeeds and back closes its result; the same code is then tried again.
        phone.type("#et_voucher_input", "CREDITS-2026-BETA").tap("Redeem").back();
        phone.tap("Redeem a voucher");
        phone.type("#et_voucher_input", "CREDITS-2026-BETA").tap("Redeem");
        assertTrue(phone.describe(), phone.texts().contains("This voucher code has already been used."));
        phone.type("#et_voucher_input", "NO-SUCH-CODE").tap("Redeem");
        assertTrue(phone.describe(), phone.texts().contains("This voucher code is not valid."));
        // Neither failed attempt added a subscription: only the first redeem's remains.
        assertEquals(1, CommerceArea.subscriptions(USER).size());
    }
}
