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

/** J9, J10, J12, J17, J18: get a game from its details page: buy, download, install, play. */
public class GetGameTest extends PhoneTest {
    /** Puzzle Garden is free (stubs/host/data/commerce.json); Star Racer is sold to own for 4.99. */
    private static final String FREE_GAME = "Puzzle Garden";
    private static final String FREE_GAME_ID = "1002";
    private static final String FREE_GAME_PACKAGE = "com.leafline.puzzlegarden";
    private static final String PRICED_GAME = "Star Racer";
    private static final String USER = "user-anna";

    private static Phone signedInOnDetailsOf(String game) {
        Phone phone = new Phone().launch().signIn("anna", "anna-pass");
        phone.tap(game);
        assertEquals(phone.describe(), "RenderableGamesDetailsActivity", phone.top().getClass().getSimpleName());
        return phone;
    }

    private static File apk(String articleId) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), articleId + ".apk");
    }

    @Test
    public void freeGameIsBoughtDownloadedInstalledAndPlayed() {
        Phone phone = signedInOnDetailsOf(FREE_GAME);
        phone.tap("#actionButton");
        // The purchase is confirmed and the download runs, its progress on the details page.
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.dialog() != null || phone.texts().contains("Downloading"), 10000));
        while (phone.dialog() != null) phone.back();
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.texts().contains("Downloading"), 10000));
        assertEquals(List.of(FREE_GAME_ID), CommerceArea.licencedArticles(USER));
        // The downloaded game goes to the phone's installer, and the button then offers to play it.
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.isInstalled(FREE_GAME_PACKAGE), 20000));
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.find("#button_uninstall") != null, 10000));
        // Opened again, the page shows the game as the user's own: ready to play.
        phone.back();
        phone.tap(FREE_GAME);
        assertEquals(phone.describe(), "Play", ((android.widget.TextView) phone.find("#actionButton")).getText().toString());
        phone.tap("#actionButton");
        assertEquals(1, phone.othersStarted().size());
        Intent game = phone.othersStarted().get(0);
        assertEquals(FREE_GAME_PACKAGE, game.getComponent().getPackageName());
    }

    @Test
    public void pricedGameWithoutPaymentMeansOrCreditIsRefused() {
        Phone phone = signedInOnDetailsOf(PRICED_GAME);
        phone.tap("#actionButton");
        assertTrue(phone.texts().contains("Purchase failed"));
        assertTrue(phone.webText(), phone.webText().contains("This game cannot be bought: your account has no payment method."));
        assertTrue(CommerceArea.licencedArticles(USER).isEmpty());
        assertTrue(CommerceArea.downloadRequests().isEmpty());
    }
}
