/*
 * Robolectric tests drive the shop app through a Phone helper. They tap through My subscriptions,
 * game details and My games, then check both the visible texts and what the server recorded, read
 * through SubscriptionsState and CommerceArea by user id. The subscribe helper expects a screen
 * with "My subscriptions" and leaves the activation popup open, so callers tap "Start playing"
 * next. The Play test adds two shadows: PlayBuild turns on in-app billing in the API config, and
 * PlayBilling makes the billing builder return PlayStore. PlayStore keeps orders and the purchase
 * listener in static fields and answers every call by posting to the main looper.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.JsonObject;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.templates.RenderableCellMySubscriptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import stubs.host.CommerceArea;
import stubs.host.Phone;
import stubs.host.PhoneTest;
import stubs.host.StandInServer;
import stubs.host.SubscriptionsState;

/** Subscribe, activate, cancel, restore, refund; wallet; purchase history; Play billing. */
public class SubscriptionsTest extends PhoneTest {
    /**
     * Server-side id of the account signedIn uses; the state helpers are queried by this id, not
     * by the login name.
     */
    private static final String USER = "user-anna";

    /**
     * Each test built on this starts from the home screen of a freshly launched app, already
     * signed in.
     */
    private static Phone signedIn() {
        return new Phone().launch().signIn("anna", "anna-pass");
    }

    /** My subscriptions from home, then the package's Subscribe, the teaser's "Subscribe now": the activation popup shows. */
    private static Phone subscribe(Phone phone, String packageName) {
        phone.tap("My subscriptions");
        // Comparing the top activity's simple name makes the test fail here if the tap opened
        // something other than the subscriptions list.
        assertEquals(phone.describe(), "RenderableMySubscriptionsActivity", phone.top().getClass().getSimpleName());
        phone.tap("Subscribe", packageName);
        phone.tap("Subscribe now");
        // Fails at this step when the flow stops before activation, so later field checks never
        // run against a missing subscription.
        assertTrue(phone.describe(), phone.texts().contains("Your subscription is active"));
        return phone;
    }

    /**
     * Returns null when the current screen has no #actionButton, so waitUntil can poll it without
     * a NullPointerException.
     */
    private static String actionLabel(Phone phone) {
        android.view.View button = phone.find("#actionButton");
        return button == null ? null : ((TextView) button).getText().toString();
    }

    /**
     * Asserts exactly one subscription before returning it; on failure the message carries the
     * whole list.
     */
    private static JsonObject onlySubscription() {
        List<JsonObject> subscriptions = SubscriptionsState.subscriptions(USER);
        assertEquals(subscriptions.toString(), 1, subscriptions.size());
        return subscriptions.get(0);
    }

    @Test
    public void withoutSubscriptionsMySubscriptionsSaysSoOnceWhenItsCellIsBoundAgain() {
        Phone phone = signedIn().tap("My subscriptions");
        // Starts from the "No subscription" text view, which sits somewhere inside the cell.
        android.view.View cell = phone.find("No subscription");
        while (!(cell instanceof RenderableCellMySubscriptions)) cell = (android.view.View) cell.getParent();
        ((RenderableCellMySubscriptions) cell).setData(((RenderableCellMySubscriptions) cell).getMData());
        // Lets posted work run before the texts are counted.
        phone.settle();
        // A count of 1 means binding the same data again replaced the text rather than adding a
        // second copy.
        assertEquals(phone.describe(), 1, Collections.frequency(phone.texts(), "No subscription"));
    }

    @Test
    public void subscribingToAPackageMakesItActiveInMySubscriptionsWithItsCredits() {
        Phone phone = subscribe(signedIn(), "Games Credits 3");
        // Closes the activation popup so the list below it is what phone.texts() reads.
        phone.tap("Start playing");

        JsonObject subscription = onlySubscription();
        // These checks go to the server record, independent of what the screen shows.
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
        // Back from My subscriptions to the home screen, where the game is listed.
        phone.back();
        phone.tap("Star Racer");
        // Reads "Install" rather than a price because the package covers the game.
        assertEquals(phone.describe(), "Install", ((TextView) phone.find("#actionButton")).getText().toString());

        phone.tap("#actionButton");
        // waitUntil polls for up to 10000 ms; the download starting proves the licence was
        // granted.
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.texts().contains("Downloading"), 10000));
        // A licence from the flat rate: the only charge is the subscription's.
        assertEquals(List.of("1001"), CommerceArea.licencedArticles(USER));
        // Builds one "KIND amount" string per transaction, adding the amount only when the
        // transaction has a price object.
        List<String> kinds = new ArrayList<>();
        for (JsonObject t : SubscriptionsState.transactions(USER)) {
            kinds.add(t.get("kind").getAsString() + (t.has("price") ? " " + t.getAsJsonObject("price").get("amount").getAsString() : ""));
        }
        // Exactly two entries: the subscription charge, then a consumption with no price, so the
        // game itself added no charge.
        assertEquals(List.of("SUBSCRIPTION 4.99", "CONSUMPTION"), kinds);

        while (phone.dialog() != null) phone.back();
        phone.back();
        phone.tap("My games");
        assertEquals(phone.describe(), "RenderableMyWalletActivity", phone.top().getClass().getSimpleName());
        assertTrue(phone.describe(), phone.texts().contains("Star Racer"));
    }

    @Test
    public void withCreditsUsedUpTheUpgradeToTheFlatRateGetsTheGame() {
        // Server state is set before the app launches, so the app sees the used-up credits on its
        // first load.
        SubscriptionsState.subscribed("user-ben", "502");
        SubscriptionsState.creditsUsedUp("user-ben");
        Phone phone = new Phone().launch().signIn("ben", "ben-pass").tap("Neon Brawl");
        // An online game the credits do not cover is sold to own.
        assertEquals(phone.describe(), "€3.99", ((TextView) phone.find("#actionButton")).getText().toString());
        // This game is covered by the credits, so its button runs into the empty balance.
        phone.back().tap("Comet Chase");
        phone.tap("#actionButton");
        assertTrue(phone.describe(), phone.texts().contains("No credits left"));
        phone.tap("Upgrade");
        phone.tap("Start playing");
        // Waits until the server has logged a download request for article 1006, which happens
        // only after the upgrade went through.
        assertTrue(phone.describe(), phone.waitUntil(() -> CommerceArea.downloadRequests().contains("1006 -"), 10000));
        assertEquals(List.of("1006"), CommerceArea.licencedArticles("user-ben"));
        // The user's first subscription now carries the upgraded type id.
        assertEquals("501", SubscriptionsState.subscriptions("user-ben").get(0).get("typeId").getAsString());
    }

    @Test
    public void aGameOnlyInAPackageTheUserLacksOffersThatPackage() {
        // Turbo Tiles is got through Games Flat alone (commerce.json).
        Phone phone = signedIn().tap("Turbo Tiles");
        // The user has no package, so the button opens a teaser for the package that covers the
        // game.
        phone.tap("#actionButton");
        assertTrue(phone.describe(), phone.texts().contains("Games Flat"));
        phone.tap("Cancel");
        // Cancelling leaves the button reading Retry and creates no subscription on the server.
        assertEquals(phone.describe(), "Retry", ((TextView) phone.find("#actionButton")).getText().toString());
        assertTrue(SubscriptionsState.subscriptions(USER).isEmpty());
    }

    @Test
    public void aGameGotThroughThePackageTeaserIsDeliveredInstalledAndPlayed() {
        // Turbo Tiles is got through Games Flat alone (commerce.json): the teaser subscribes and consumes.
        Phone phone = signedIn().tap("Turbo Tiles");
        phone.tap("#actionButton");
        // One tap subscribes and gets the game; "Start playing" then closes the popup.
        phone.tap("Subscribe now");
        phone.tap("Start playing");
        // Installation is waited for first, up to 20000 ms, since the Play label can only appear
        // once the package is installed.
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.isInstalled("com.pixelharbor.turbotiles"), 20000));
        assertTrue(phone.describe(), phone.waitUntil(() -> "Play".equals(actionLabel(phone)), 10000));
        phone.tap("#actionButton");
        // Tapping Play must start an activity in the game's own package, as the first start
        // outside the app.
        assertEquals("com.pixelharbor.turbotiles", phone.othersStarted().get(0).getComponent().getPackageName());
    }

    @Test
    public void cancellingTheUpgradeForLackOfCreditsLeavesTheGameItsButton() {
        SubscriptionsState.subscribed("user-ben", "502");
        SubscriptionsState.creditsUsedUp("user-ben");
        Phone phone = new Phone().launch().signIn("ben", "ben-pass").tap("Pinball Planet");
        phone.tap("#actionButton");
        assertTrue(phone.describe(), phone.texts().contains("No credits left"));
        phone.tap("Cancel");
        // Kept so the same label can be checked after reopening the details and after a restart.
        String label = actionLabel(phone);
        assertEquals(phone.describe(), "Use credit", label);
        phone.back().tap("Pinball Planet");
        assertEquals(phone.describe(), label, actionLabel(phone));
        // After a restart the label must come from the server state again, not from anything held
        // in memory by the earlier screen.
        phone.restart().tap("Pinball Planet");
        assertEquals(phone.describe(), label, actionLabel(phone));
        // The button asks again.
        phone.tap("#actionButton");
        assertTrue(phone.describe(), phone.texts().contains("No credits left"));
    }

    @Test
    public void cancellingMarksTheSubscriptionForCancellationAndRestoreRevertsIt() {
        Phone phone = subscribe(signedIn(), "Games Flat");
        phone.tap("Start playing");

        // The second argument names the subscription whose cancel button is meant; OK confirms.
        phone.tap("Cancel subscription", "Games Flat");
        phone.tap("OK");
        // Cancelling only tags the subscription; it stays in the list and shows "Cancelled".
        assertTrue(onlySubscription().get("taggedForCancellation").getAsBoolean());
        assertTrue(phone.describe(), phone.texts().contains("Cancelled"));

        phone.tap("Restore", "Games Flat");
        assertTrue(phone.describe(), phone.texts().contains("Restore subscription"));
        // Confirms the restore and closes its confirmation, after which the flag is cleared and
        // the row reads Active again.
        phone.tap("Restore").tap("Close");
        assertFalse(onlySubscription().get("taggedForCancellation").getAsBoolean());
        assertTrue(phone.describe(), phone.texts().contains("Active"));
        assertFalse(phone.describe(), phone.texts().contains("Cancelled"));
    }

    @Test
    public void dialogTextsGivenAsHtmlReadAsSentences() {
        // A subscription exists before sign-in so that its cancel and restore buttons are on the
        // list.
        SubscriptionsState.subscribed(USER, "503");
        Phone phone = signedIn().tap("My subscriptions");
        phone.tap("Subscribe", "Games Flat");
        // The expected text is a plain sentence; it must not show markup.
        assertTrue(phone.describe(), phone.texts().contains("Play every game of the catalogue for 4.99 € a month."));
        phone.tap("Cancel");
        // Cancel, confirm, restore and confirm, in that order, to reach the restore confirmation
        // dialog.
        phone.tap("Cancel subscription", "Video Pass").tap("OK").tap("Restore", "Video Pass").tap("Restore");
        assertTrue(phone.describe(), phone.texts().contains("Your subscription has been restored."));
    }

    @Test
    public void aDialogTextNamingADollarPriceReadsWhole() {
        // Replaces the English text of the restore confirmation, so the assertion checks that
        // "$4.99" shows unchanged.
        StandInServer.backend().setTranslation("en", "subscription_restore_finished_confirmation_message", "Restored: $4.99 a month.");
        SubscriptionsState.subscribed(USER, "503");
        Phone phone = signedIn().tap("My subscriptions");
        phone.tap("Cancel subscription", "Video Pass").tap("OK").tap("Restore", "Video Pass").tap("Restore");
        assertTrue(phone.describe(), phone.texts().contains("Restored: $4.99 a month."));
    }

    @Test
    public void refundRightAfterActivationEndsTheSubscription() {
        Phone phone = subscribe(signedIn(), "Games Flat");
        phone.tap("Undo and refund");
        // Refunding from the activation popup ends the subscription at once.
        phone.tap("Refund");

        assertTrue(phone.describe(), phone.texts().contains("Refunded"));
        assertEquals("REFUNDED", onlySubscription().get("state").getAsString());
        phone.tap("OK");
        // After OK the list no longer shows the subscription as Active.
        assertFalse(phone.describe(), phone.texts().contains("Active"));
    }

    @Test
    public void walletListsExactlyTheGamesOfTheUser() {
        Phone phone = signedIn();
        // Ownership is set after sign-in but before My games opens, so the wallet must load it
        // when the screen opens.
        SubscriptionsState.owns(USER, "1002");
        SubscriptionsState.owns(USER, "1005");

        phone.tap("My games");
        assertEquals(phone.describe(), "RenderableMyWalletActivity", phone.top().getClass().getSimpleName());
        List<String> texts = phone.texts();
        assertTrue(phone.describe(), texts.contains("Puzzle Garden"));
        assertTrue(phone.describe(), texts.contains("Neon Brawl"));
        // Catalogue games the user does not own must not show up.
        for (String other : new String[] {"Star Racer", "Dungeon Tactics", "Sky Blocks"}) {
            assertFalse(phone.describe(), texts.contains(other));
        }
    }

    @Test
    public void aGameBoughtToOwnReadsPlayInMyGamesBesideItsDeveloperAndGenre() throws Exception {
        CommerceArea.owns("user-ben", "1002");
        Phone phone = new Phone();
        // The game's APK is installed before launch, so My games finds it installed and offers
        // Play rather than Install.
        phone.install(CommerceArea.apkFile("1002"));
        phone.launch().signIn("ben", "ben-pass").tap("My games");
        assertEquals(phone.describe(), "Play", actionLabel(phone));
        assertTrue(phone.describe(), phone.texts().containsAll(List.of("Puzzle Garden", "Leafline Studio", "Puzzle")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anOnlineGamesPlayOnlineButtonReadsWholeInMyGames() {
        Phone phone = signedIn().tap("Settings");
        phone.tap("Redeem a voucher");
        // Redeeming this voucher gives the user access that makes Neon Brawl's button get the
        // game.
        phone.type("#et_voucher_input", "FLAT-2026-ALPHA").tap("Redeem");
        while (phone.dialog() != null) phone.back();
        // Dialogs are closed, then the game is got and My games is opened, where its button should
        // read "Play online".
        phone.back().tap("Neon Brawl").tap("#actionButton").back().tap("My games");
        TextView button = (TextView) phone.find("#actionButton");
        assertEquals(phone.describe(), "Play online", button.getText().toString());
        // the label stands whole inside the button, above the "Online game" line
        assertTrue(phone.describe(), phone.texts().contains("Online game"));
        // Graphics mode NATIVE gives a measured text layout; its height must fit inside the button
        // minus its top and bottom compound padding, so the label is not cut off.
        assertTrue(button.getLineCount() + " lines", button.getLayout().getHeight()
                <= button.getHeight() - button.getCompoundPaddingTop() - button.getCompoundPaddingBottom());
    }

    @Test
    public void purchaseHistoryListsTheTransactionsNewestFirst() {
        Phone phone = signedIn();
        // The owned game is recorded first and the subscription bought later, so the subscription
        // is the newer transaction.
        SubscriptionsState.owns(USER, "1003");
        subscribe(phone, "Games Credits 3").tap("Start playing");
        phone.back();

        phone.tap("Purchase history");
        assertEquals(phone.describe(), "RenderablePurchaseHistoryActivity", phone.top().getClass().getSimpleName());
        List<String> names = new ArrayList<>();
        // Keeps only the two names of interest, in screen order.
        for (String t : phone.texts()) {
            if (t.equals("Games Credits 3") || t.equals("Dungeon Tactics")) { names.add(t); }
        }
        assertEquals(phone.describe(), List.of("Games Credits 3", "Dungeon Tactics"), names);
    }

    @Test
    public void withBillingUnavailableThePlayPurchaseButtonStartsNoPurchase() {
        Phone phone = signedIn();
        phone.tap("My subscriptions");
        // Without the PlayBuild shadow in-app billing is off, so this button only shows a message.
        phone.tap("Subscribe", "Games Flat (Google Play)");

        assertTrue(phone.describe(), phone.texts().contains("Google Play subscriptions are not available."));
        // No subscription is created and the app stays on the subscriptions list.
        assertTrue(SubscriptionsState.subscriptions(USER).isEmpty());
        assertEquals("RenderableMySubscriptionsActivity", phone.top().getClass().getSimpleName());
    }

    @Test
    @Config(shadows = {PlayBuild.class, PlayBilling.class})
    public void aPaidPlayOrderIsVerifiedAcknowledgedAndManagedInPlay() {
        // PlayStore's fields are static and outlive each test, so they are cleared first.
        PlayStore.reset();
        Phone phone = signedIn();
        phone.tap("My subscriptions");
        phone.tap("Subscribe", "Games Flat (Google Play)");
        // The app's billing flow launch recorded which sku the purchase sheet was opened for.
        assertEquals("games_flat_monthly", PlayStore.sheet);

        PlayStore.pay();
        // Waits up to 15000 ms while the posted purchase update reaches the app, which verifies
        // the order with the server.
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.texts().contains("Manage subscription"), 15000));
        JsonObject subscription = onlySubscription();
        assertEquals("504", subscription.get("typeId").getAsString());
        assertEquals("ACTIVE", subscription.get("state").getAsString());
        assertEquals(PlayStore.ORDER_ID, subscription.get("orderId").getAsString());
        // acknowledgePurchase turned the order's acknowledged flag to true.
        assertTrue(PlayStore.ORDERS.toString(), PlayStore.ORDERS.get(PlayStore.TOKEN).contains("\"acknowledged\":true"));
        assertTrue(phone.describe(), phone.texts().contains("Active"));

        phone.tap("Manage subscription", "Active");
        assertTrue(phone.describe(), phone.dialog() != null && phone.texts().contains("Manage your subscription on the website."));
        phone.tap("OK");
        // OK hands the user to Play: the last intent sent outside the app must open Play's
        // subscriptions page for this sku and package.
        Intent play = phone.outsideIntents().get(phone.outsideIntents().size() - 1);
        assertEquals("https://play.google.com/store/account/subscriptions?sku=games_flat_monthly&package=de.o2.android.app.games",
                String.valueOf(play.getData()));
    }

    // ---------------------------------------------------------------- a Play build and the Play service, test code only

    /** The app as built for Google Play: its APIConfig has enableInAppBilling on. */
    @Implements(SettingsManager.class)
    public static class PlayBuild {
        /**
         * The SettingsManager instance this shadow stands for.
         */
        @RealObject private SettingsManager real;

        @Implementation
        protected JsonObject getAPIConfig() {
            // The @Direct reflector calls the real getAPIConfig past this shadow; deepCopy leaves
            // the real config object unchanged when the flag is added.
            JsonObject config = reflector(SettingsDirect.class, real).getAPIConfig().deepCopy();
            config.addProperty("enableInAppBilling", true);
            return config;
        }
    }

    /**
     * Gives reflector access to SettingsManager's own getAPIConfig.
     */
    @ForType(SettingsManager.class)
    interface SettingsDirect {
        @Direct
        JsonObject getAPIConfig();
    }

    /** The billing library hands the app the Play service below (test code only) instead of its own client. */
    @Implements(BillingClient.Builder.class)
    public static class PlayBilling {
        /**
         * The real builder, returned so the app's chained builder calls keep working.
         */
        @RealObject private BillingClient.Builder real;

        @Implementation
        protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
            // Stored statically so pay() can deliver the purchase update to the app.
            PlayStore.purchases = listener;
            return real;
        }

        @Implementation
        protected BillingClient build() {
            // Every client the app builds is a new PlayStore, whatever else was set on the
            // builder.
            return new PlayStore();
        }
    }

    /**
     * The Play service on this phone, in the billing client's shape: it sells games_flat_monthly (EUR 5.99), shows
     * its purchase sheet, and keeps this phone's orders (token -> purchase JSON). An order is paid only when the test
     * pays it.
     */
    static class PlayStore extends BillingClient {
        /**
         * Fixed order id and token; tests compare the server record and the ORDERS key against
         * these.
         */
        static final String ORDER_ID = "GPA.3301-0000-0000-00001";
        static final String TOKEN = "play-token-00001";
        /**
         * Token to purchase JSON; insertion order makes orders() list purchases in the order they
         * were paid.
         */
        static final Map<String, String> ORDERS = new LinkedHashMap<>();
        static PurchasesUpdatedListener purchases;
        /**
         * Product id of the last opened purchase sheet; null until launchBillingFlow runs.
         */
        static String sheet;

        static void reset() {
            ORDERS.clear();
            sheet = null;
        }

        /** The person pays in the sheet: Play has the order paid and tells the app. */
        static void pay() {
            // The server learns of the paid order first, so it knows the order when the app
            // verifies it.
            SubscriptionsState.playOrderPaid(ORDER_ID, TOKEN);
            // Built with acknowledged false; productId comes from sheet, so pay must follow
            // launchBillingFlow.
            ORDERS.put(TOKEN, "{\"orderId\":\"" + ORDER_ID + "\",\"packageName\":\"de.o2.android.app.games\",\"productId\":\""
                    + sheet + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\""
                    + TOKEN + "\",\"autoRenewing\":true,\"acknowledged\":false}");
            // The list is built now, before the posted update runs.
            List<Purchase> paid = orders();
            // Needs the app to have built its client first, since purchases is set only then.
            post(() -> purchases.onPurchasesUpdated(ok(), paid));
        }

        /**
         * Parses every stored order into a Purchase; a JSONException is rethrown unchecked.
         */
        private static List<Purchase> orders() {
            List<Purchase> out = new ArrayList<>();
            try {
                for (String json : ORDERS.values()) out.add(new Purchase(json, "stand-in-signature"));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            return out;
        }

        private static BillingResult ok() {
            return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
        }

        private static void post(Runnable answer) {
            // Callbacks run later on the main thread, so the app gets answers only when the looper
            // runs.
            new Handler(Looper.getMainLooper()).post(answer);
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            // Setup always reports OK.
            post(() -> listener.onBillingSetupFinished(ok()));
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public int getConnectionState() {
            return ConnectionState.CONNECTED;
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            List<SkuDetails> found = new ArrayList<>();
            try {
                // Only a subs query that lists games_flat_monthly finds it; any other query gets
                // an empty list, still with OK.
                if ("subs".equals(params.getSkuType()) && params.getSkusList().contains("games_flat_monthly")) {
                    // price_amount_micros 5990000 is 5.99 EUR, matching the "5,99 €" text.
                    found.add(new SkuDetails("{\"productId\":\"games_flat_monthly\",\"type\":\"subs\",\"price\":\"5,99 €\","
                            + "\"price_amount_micros\":5990000,\"price_currency_code\":\"EUR\",\"title\":\"Games Flat\","
                            + "\"subscriptionPeriod\":\"P1M\"}"));
                }
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            post(() -> listener.onSkuDetailsResponse(ok(), found));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // No sheet is shown; the sku is recorded as fixed, whatever the params name, and the
            // test pays later with pay().
            sheet = "games_flat_monthly";
            return ok();
        }

        @Override
        public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
            // Returns every stored order whatever skuType is asked for.
            List<Purchase> found = orders();
            post(() -> listener.onQueryPurchasesResponse(ok(), found));
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            // computeIfPresent leaves an unknown token's map untouched, yet the listener still
            // hears OK.
            ORDERS.computeIfPresent(params.getPurchaseToken(), (token, json) -> json.replace("\"acknowledged\":false", "\"acknowledged\":true"));
            post(() -> listener.onAcknowledgePurchaseResponse(ok()));
        }

        // What the app does not call.
        @Override
        public BillingResult isFeatureSupported(String feature) { throw new UnsupportedOperationException(); }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) { throw new UnsupportedOperationException(); }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) { throw new UnsupportedOperationException(); }

        /**
         * Nothing to release, since no connection is held.
         */
        @Override
        public void endConnection() { }

        @Override
        public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) { throw new UnsupportedOperationException(); }
    }
}
