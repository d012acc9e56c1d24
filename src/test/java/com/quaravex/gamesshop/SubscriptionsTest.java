package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import stubs.host.CommerceArea;
import stubs.host.Phone;
import stubs.host.PhoneTest;
import stubs.host.StandInServer;
import stubs.host.SubscriptionsState;

/** J11, J13, J19, J20, J21: subscribe, activate, cancel, restore, refund; wallet; purchase history; Play billing. */
public class SubscriptionsTest extends PhoneTest {
    private static final String USER = "user-anna";

    private static Phone signedIn() {
        return new Phone().launch().signIn("anna", "anna-pass");
    }

    /** My subscriptions from home, then the package's Subscribe, the teaser's "Subscribe now": the activation popup shows. */
    private static Phone subscribe(Phone phone, String packageName) {
        phone.tap("My subscriptions");
        assertEquals(phone.describe(), "RenderableMySubscriptionsActivity", phone.top().getClass().getSimpleName());
        phone.tap("Subscribe", packageName);
        phone.tap("Subscribe now");
        assertTrue(phone.describe(), phone.texts().contains("Your subscription is active"));
        return phone;
    }

    private static JsonObject onlySubscription() {
        List<JsonObject> subscriptions = SubscriptionsState.subscriptions(USER);
        assertEquals(subscriptions.toString(), 1, subscriptions.size());
        return subscriptions.get(0);
    }

    @Test
    public void subscribingToAPackageMakesItActiveInMySubscriptionsWithItsCredits() {
        Phone phone = subscribe(signedIn(), "Games Credits 3");
        phone.tap("Start playing");

        JsonObject subscription = onlySubscription();
        assertEquals("502", subscription.get("typeId").getAsString());
        assertEquals("ACTIVE", subscription.get("state").getAsString());
        assertEquals(3, subscription.get("credits").getAsInt());
        List<String> texts = phone.texts();
        assertTrue(phone.describe(), texts.contains("Games Credits 3"));
        assertTrue(phone.describe(), texts.contains("Active"));
        assertTrue(phone.describe(), texts.contains("Remaining credit: 3"));
    }

    @Test
    public void aGameCoveredByTheSubscriptionIsGotWithoutPayingAndShowsInMyGames() {
        Phone phone = subscribe(signedIn(), "Games Flat");
        phone.tap("Start playing");
        phone.back();
        phone.tap("Star Racer");
        assertEquals(phone.describe(), "Install", ((TextView) phone.find("#actionButton")).getText().toString());

        phone.tap("#actionButton");
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.texts().contains("Downloading"), 10000));
        // A licence from the flat rate: the only charge is the subscription's.
        assertEquals(List.of("1001"), CommerceArea.licencedArticles(USER));
        List<String> kinds = new ArrayList<>();
        for (JsonObject t : SubscriptionsState.transactions(USER)) {
            kinds.add(t.get("kind").getAsString() + (t.has("price") ? " " + t.getAsJsonObject("price").get("amount").getAsString() : ""));
        }
        assertEquals(List.of("SUBSCRIPTION 4.99", "CONSUMPTION"), kinds);

        while (phone.dialog() != null) phone.back();
        phone.back();
        phone.tap("My games");
        assertEquals(phone.describe(), "RenderableMyWalletActivity", phone.top().getClass().getSimpleName());
        assertTrue(phone.describe(), phone.texts().contains("Star Racer"));
    }

    @Test
    public void withCreditsUsedUpTheUpgradeToTheFlatRateGetsTheGame() {
        SubscriptionsState.subscribed("user-ben", "502");
        SubscriptionsState.creditsUsedUp("user-ben");
        Phone phone = new Phone().launch().signIn("ben", "ben-pass").tap("Neon Brawl");
        // An online game the credits do not cover is sold to own.
        assertEquals(phone.describe(), "€3.99", ((TextView) phone.find("#actionButton")).getText().toString());
        phone.back().tap("Comet Chase");
        phone.tap("#actionButton");
        assertTrue(phone.describe(), phone.texts().contains("No credits left"));
        phone.tap("Upgrade");
        phone.tap("Start playing");
        assertTrue(phone.describe(), phone.waitUntil(() -> CommerceArea.downloadRequests().contains("1006 -"), 10000));
        assertEquals(List.of("1006"), CommerceArea.licencedArticles("user-ben"));
        assertEquals("501", SubscriptionsState.subscriptions("user-ben").get(0).get("typeId").getAsString());
    }

    @Test
    public void aGameOnlyInAPackageTheUserLacksOffersThatPackage() {
        // Turbo Tiles is got through Games Flat alone (commerce.json).
        Phone phone = signedIn().tap("Turbo Tiles");
        phone.tap("#actionButton");
        assertTrue(phone.describe(), phone.texts().contains("Games Flat"));
        phone.tap("Cancel");
        assertEquals(phone.describe(), "Retry", ((TextView) phone.find("#actionButton")).getText().toString());
        assertTrue(SubscriptionsState.subscriptions(USER).isEmpty());
    }

    @Test
    public void cancellingMarksTheSubscriptionForCancellationAndRestoreRevertsIt() {
        Phone phone = subscribe(signedIn(), "Games Flat");
        phone.tap("Start playing");

        phone.tap("Cancel subscription", "Games Flat");
        phone.tap("OK");
        assertTrue(onlySubscription().get("taggedForCancellation").getAsBoolean());
        assertTrue(phone.describe(), phone.texts().contains("Cancelled"));

        phone.tap("Restore", "Games Flat");
        assertTrue(phone.describe(), phone.texts().contains("Restore subscription"));
        phone.tap("Restore").tap("Close");
        assertFalse(onlySubscription().get("taggedForCancellation").getAsBoolean());
        assertTrue(phone.describe(), phone.texts().contains("Active"));
        assertFalse(phone.describe(), phone.texts().contains("Cancelled"));
    }

    @Test
    public void refundRightAfterActivationEndsTheSubscription() {
        Phone phone = subscribe(signedIn(), "Games Flat");
        phone.tap("Undo and refund");
        phone.tap("Refund");

        assertTrue(phone.describe(), phone.texts().contains("Refunded"));
        assertEquals("REFUNDED", onlySubscription().get("state").getAsString());
        phone.tap("OK");
        assertFalse(phone.describe(), phone.texts().contains("Active"));
    }

    @Test
    public void walletListsExactlyTheGamesOfTheUser() {
        Phone phone = signedIn();
        SubscriptionsState.owns(USER, "1002");
        SubscriptionsState.owns(USER, "1005");

        phone.tap("My games");
        assertEquals(phone.describe(), "RenderableMyWalletActivity", phone.top().getClass().getSimpleName());
        List<String> texts = phone.texts();
        assertTrue(phone.describe(), texts.contains("Puzzle Garden"));
        assertTrue(phone.describe(), texts.contains("Neon Brawl"));
        for (String other : new String[] {"Star Racer", "Dungeon Tactics", "Sky Blocks"}) {
            assertFalse(phone.describe(), texts.contains(other));
        }
    }

    @Test
    public void purchaseHistoryListsTheTransactionsNewestFirst() {
        Phone phone = signedIn();
        SubscriptionsState.owns(USER, "1003");
        subscribe(phone, "Games Credits 3").tap("Start playing");
        phone.back();

        phone.tap("Purchase history");
        assertEquals(phone.describe(), "RenderablePurchaseHistoryActivity", phone.top().getClass().getSimpleName());
        List<String> names = new ArrayList<>();
        for (String t : phone.texts()) {
            if (t.equals("Games Credits 3") || t.equals("Dungeon Tactics")) { names.add(t); }
        }
        assertEquals(phone.describe(), List.of("Games Credits 3", "Dungeon Tactics"), names);
    }

    @Test
    public void withBillingUnavailableThePlayPurchaseButtonStartsNoPurchase() {
        Phone phone = signedIn();
        phone.tap("My subscriptions");
        phone.tap("Subscribe", "Games Flat (Google Play)");

        assertTrue(phone.describe(), phone.texts().contains("Google Play subscriptions are not available."));
        assertTrue(SubscriptionsState.subscriptions(USER).isEmpty());
        assertEquals("RenderableMySubscriptionsActivity", phone.top().getClass().getSimpleName());
    }
}
