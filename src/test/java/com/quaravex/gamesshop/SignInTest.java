/*
 * Sign-in and session tests drive a simulated Phone against StandInServer, whose backend records
 * every request as a "METHOD path bearer" string. Most tests note the request count before an
 * action and use requestsSince to inspect only what that action caused. They check the bearer
 * column for a user id, for client, or for a dash. The PIN tests share requestPin, the partner-app
 * tests share installApps, signer and userOfToken, and UsersArea gives back each user's devices
 * and issued PINs.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import com.quaravex.gamesshop.activities.wrapper.WrapperDataRequestActivity;
import com.quaravex.nitro.managers.DataManager;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.junit.Test;
import stubs.host.Phone;
import stubs.host.PhoneTest;
import stubs.host.StandInServer;
import stubs.host.UsersArea;

/** Sign-in and session, from the launcher, against the stand-in's users (data/users.json). */
public class SignInTest extends PhoneTest {
    /** Requests the backend saw after the first n, as "METHOD path bearer". */
    private static List<String> requestsSince(int n) {
        List<String> all = StandInServer.backend().requests();
        // The list is read after every request so far, and n must not exceed its size or subList
        // throws IndexOutOfBoundsException. For example, with 40 requests recorded and n 35, the
        // last five are returned.
        return all.subList(n, all.size());
    }

    @Test
    public void webLoginWithAKnownUserSignsIn() {
        Phone phone = new Phone().launch();
        // Counting after launch keeps the splash bootstrap's requests out of the checks.
        int before = StandInServer.backend().requests().size();
        phone.signIn("anna", "anna-pass");
        assertNull(phone.describe(), phone.webView());
        List<String> after = requestsSince(before);
        // A structure fetch whose bearer column holds the user's id shows that the app switched
        // from its client token to the user's token.
        assertTrue(after.toString(), after.stream().anyMatch(r -> r.startsWith("GET /structure/") && r.endsWith(" user-anna")));
        assertEquals(phone.describe(), "MainActivity", phone.top().getClass().getSimpleName());
        // The drawer's header now offers to sign out.
        assertEquals(phone.describe(), "Sign out", ((android.widget.TextView) phone.openDrawer().find("#header_text")).getText().toString());
    }

    @Test
    public void webLoginWithAWrongPasswordLeavesTheUserSignedOut() {
        Phone phone = new Phone().launch();
        int before = StandInServer.backend().requests().size();
        phone.signIn("anna", "not-annas-password");
        assertNull(phone.describe(), phone.webView());
        assertFalse(phone.describe(), phone.texts().contains("You are signed in."));
        List<String> after = requestsSince(before);
        // After a wrong password, no request may carry the user as bearer.
        assertFalse(after.toString(), after.stream().anyMatch(r -> r.endsWith(" user-anna")));
    }

    @Test
    public void aSilentSignInOnALineTheOperatorDoesNotKnowSaysSo() {
        // The operator's client configuration signs in silently (header enrichment only, no web login); the
        // stand-in's network recognises no line behind a client token.
        StandInServer.backend().setAppConfig("authMode", new com.google.gson.JsonPrimitive("SILENT"));
        // With authMode SILENT, opening sign-in shows no web login; the app calls the autologin
        // endpoint, and the message appears because the server recognises no line.
        Phone phone = new Phone().launch().openSignIn();
        assertNull(phone.describe(), phone.webView());
        assertTrue(phone.describe(), phone.texts().contains("We could not recognise you. Please sign in."));
        assertTrue(StandInServer.backend().requests().stream().anyMatch(r -> r.startsWith("GET /lcm/user/autologin/")));
    }

    /**
     * The popup must show this number, and UsersArea keeps the last issued PIN under it.
     */
    private static final String ANNAS_NUMBER = "+4915100000001";

    /**
     * Asks for a PIN by SMS from the Settings screen's "Sign in with PIN" (the stand-in server's action://resendPin
     * with anna's number): the PIN goes out, the automatic verification popup waits for the SMS and, with none read
     * here, hands over to the verification popup where the PIN is typed. Returns the PIN the server issued.
     */
    private static String requestPin(Phone phone) {
        phone.tap("Settings").tap("Sign in with PIN");
        // The input field appears only after the automatic SMS wait hands over, so this polls for
        // it for up to 30 seconds.
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.find("#input_text") != null, 30000));
        assertTrue(phone.describe(), phone.texts().contains(ANNAS_NUMBER));
        // The PIN is read from the server's record, so the test later types exactly the code that
        // was issued.
        String pin = StandInServer.backend().area(UsersArea.class).lastPin(ANNAS_NUMBER);
        assertTrue("no PIN sent", pin != null);
        return pin;
    }

    @Test
    public void pinLoginFromSettingsRefusesAShortPinThenSignsInWithTheIssuedCode() {
        Phone phone = new Phone().launch();
        String pin = requestPin(phone);
        // Counting after the PIN request limits the later checks to the validation attempts.
        int before = StandInServer.backend().requests().size();
        // Empty and too short: the dialog says why and stays usable.
        phone.tap("Sign in");
        assertTrue(phone.describe(), phone.texts().contains("The PIN has 4 to 6 digits."));
        phone.type("#input_text", "12").tap("Sign in");
        assertTrue(phone.describe(), phone.texts().contains("The PIN has 4 to 6 digits."));
        phone.type("#input_text", pin).tap("Sign in");
        // The input field is gone once the dialog closes after a successful validation.
        assertNull(phone.describe(), phone.find("#input_text"));
        List<String> after = requestsSince(before);
        assertEquals(after.toString(), 1, after.stream().filter(r -> r.startsWith("GET /lcm/user/validatePin/")).count());
        assertTrue(after.toString(), after.stream().anyMatch(r -> r.endsWith(" user-anna")));
        // A PIN sign-in registers a device for the user at the server.
        assertFalse(StandInServer.backend().area(UsersArea.class).devices("user-anna").isEmpty());
    }

    @Test
    public void pinLoginWithAWrongCodeIsRefused() {
        Phone phone = new Phone().launch();
        String pin = requestPin(phone);
        int before = StandInServer.backend().requests().size();
        // Whichever of two fixed codes differs from the issued PIN is typed, so the code is wrong
        // even if the server issued 0000.
        phone.type("#input_text", "0000".equals(pin) ? "1111" : "0000").tap("Sign in");
        // settle lets the validation finish before the requests are read.
        phone.settle();
        List<String> after = requestsSince(before);
        assertTrue(after.toString(), after.stream().anyMatch(r -> r.startsWith("GET /lcm/user/validatePin/")));
        assertFalse(after.toString(), after.stream().anyMatch(r -> r.endsWith(" user-anna")));
        // A refused PIN registers no device.
        assertTrue(StandInServer.backend().area(UsersArea.class).devices("user-anna").isEmpty());
    }

    @Test
    public void backFromTheSignInPageOfAGamesButtonLeavesTheGamesPage() {
        // For a signed-out user the action button opens a sign-in page; Back must close that
        // WebView and land on the details page, not skip past it.
        Phone phone = new Phone().launch().tap("Puzzle Garden").tap("#actionButton");
        assertTrue(phone.describe(), phone.webView() != null);
        phone.back();
        assertNull(phone.describe(), phone.webView());
        assertEquals(phone.describe(), "RenderableGamesDetailsActivity", phone.top().getClass().getSimpleName());
        assertTrue(phone.describe(), phone.find("#actionButton") != null && phone.texts().contains("Leafline Studio"));
    }

    @Test
    public void signOutEndsTheSession() {
        Phone phone = new Phone().launch().signIn("ben", "ben-pass");
        int before = StandInServer.backend().requests().size();
        phone.signOut();
        List<String> after = requestsSince(before);
        // Signed out, the user's token is dropped and the app asks for a client token of its own.
        assertTrue(after.toString(), after.contains("POST /police/auth/token -"));
        assertFalse(after.toString(), after.stream().anyMatch(r -> r.endsWith(" user-ben")));
        assertEquals(phone.describe(), "MainActivity", phone.top().getClass().getSimpleName());
        assertEquals(phone.describe(), "Sign in", ((android.widget.TextView) phone.openDrawer().find("#header_text")).getText().toString());
    }

    @Test
    public void backOnHomeAfterASignOutClosesTheApp() {
        Phone phone = new Phone().launch().signIn("anna", "anna-pass").signOut();
        phone.back();
        // With no activity left, sign-out left no older home under the current one.
        assertNull(phone.describe(), phone.top());
    }

    @Test
    public void signingInOutAndInAgainLeavesOneHomeForTheUser() {
        Phone phone = new Phone().launch().signIn("anna", "anna-pass").signOut().signIn("anna", "anna-pass");
        // A single toolbar shows that signing in again replaced home instead of stacking another
        // home on top.
        assertEquals(phone.describe(), 1, phone.findAll("#toolbar").size());
        assertEquals(phone.describe(), "Sign out", ((android.widget.TextView) phone.openDrawer().find("#header_text")).getText().toString());
    }

    @Test
    public void signOutWipesTheUsersGamesFromThePhone() {
        // An owned game gives the local store something for sign-out to wipe.
        stubs.host.SubscriptionsState.owns("user-ben", "1001");
        Phone phone = new Phone().launch().signIn("ben", "ben-pass");
        // Signed in, the app keeps the user's games (the wallet) in its local store.
        DataManager store = DataManager.getInstance();
        // The wallet arrives asynchronously; waiting for it first, for up to 20 seconds, means the
        // emptiness checked afterwards comes from sign-out.
        assertTrue(phone.describe(), phone.waitUntil(() -> !store.getArticles().isEmpty(), 20000));
        phone.signOut();
        assertTrue(store.getArticles().toString(), store.getArticles().isEmpty());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedOnceAndTheRequestReplayed() {
        new Phone().launch().signIn("anna", "anna-pass");
        // A count above zero proves that the earlier sign-in left a token to expire.
        assertTrue(StandInServer.backend().expireAccessTokens("user-anna") > 0);
        int before = StandInServer.backend().requests().size();
        // The new launch reuses the saved session, so its token check meets the expired token.
        Phone phone = new Phone().launch();
        assertEquals(phone.describe(), "MainActivity", phone.top().getClass().getSimpleName());
        List<String> after = requestsSince(before);
        // The order is fixed: a token check recorded with a dash bearer, one refresh, then the
        // same check replayed with the user's token. For example, if the refused check is at index
        // 3, index 4 must be the refresh and index 5 the replay.
        int refused = after.indexOf("GET /v2/rest/token -");
        assertTrue(after.toString(), refused >= 0);
        assertEquals(after.toString(), "POST /police/auth/token -", after.get(refused + 1));
        assertEquals(after.toString(), "GET /v2/rest/token user-anna", after.get(refused + 2));
        // A single refresh shows that the replay did not trigger another one.
        assertEquals(after.toString(), 1, after.stream().filter(r -> r.startsWith("POST /police/auth/token")).count());
    }

    @Test
    public void aRefusedRefreshSignsTheUserOut() {
        new Phone().launch().signIn("anna", "anna-pass");
        StandInServer.backend().expireAccessTokens("user-anna");
        // With the refresh token revoked as well, the refresh fails.
        StandInServer.backend().revokeRefreshTokens("user-anna");
        int before = StandInServer.backend().requests().size();
        Phone phone = new Phone().launch();
        assertEquals(phone.describe(), "MainActivity", phone.top().getClass().getSimpleName());
        List<String> after = requestsSince(before);
        // When the refresh fails, no request carries the user any more, and home still loads with
        // structure requests marked client.
        assertFalse(after.toString(), after.stream().anyMatch(r -> r.endsWith(" user-anna")));
        assertTrue(after.toString(), after.stream().anyMatch(r -> r.startsWith("GET /structure/") && r.endsWith(" client")));
    }

    @Test
    public void signingInPastTheDeviceLimitShowsTheDevicesAndDisconnectAllFreesTheSlot() {
        UsersArea users = StandInServer.backend().area(UsersArea.class);
        // Cara is signed in on two devices already (data/users.json): the limit.
        Phone phone = new Phone().launch().signIn("cara", "cara-pass");
        List<String> texts = phone.texts();
        assertTrue(phone.describe(), texts.contains("Too many devices"));
        assertTrue(phone.describe(), texts.contains("Web browser (firefox)"));
        assertTrue(phone.describe(), texts.contains("Android tablet (tab s7)"));
        // Each row shows its device's picture (a phone for the app, a tablet for the web) and its Remove control.
        List<android.view.View> pictures = phone.findAll("#deviceImageView");
        assertEquals(phone.describe(), 2, pictures.size());
        // Each of the two rows must have a picture background set.
        assertTrue(phone.describe(), pictures.get(0).getBackground() != null && pictures.get(1).getBackground() != null);
        // Remove is tapped in the row labelled with the browser device, and the server's list must
        // then lose that device.
        phone.tap("Remove", "Web browser (firefox)");
        assertFalse(users.devices("user-cara").toString(), users.devices("user-cara").contains("cara-browser"));
        assertFalse(phone.describe(), phone.texts().contains("Web browser (firefox)"));
        phone.tap("Disconnect all devices");
        List<String> devices = users.devices("user-cara");
        assertEquals(devices.toString(), 1, devices.size());
        // Exactly one device is left and it is neither existing one, so it must be the phone that
        // just signed in.
        assertFalse(devices.toString(), devices.contains("cara-browser") || devices.contains("cara-tablet"));
        assertFalse(phone.describe(), phone.texts().contains("Too many devices"));
    }

    /** A signing certificate of the stand-in (src/test/resources/signers). */
    private static Signature signer(String name) throws IOException {
        try (InputStream in = SignInTest.class.getResourceAsStream("/signers/" + name + ".der")) {
            // The DER bytes of the resource become an android Signature; installApps puts them on
            // this app and on the other package.
            return new Signature(in.readAllBytes());
        }
    }

    /** The phone's packages: this app signed by the games signer, and another app signed by signerName. */
    private static void installApps(String otherPackage, String signerName) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Robolectric's mutable package info lets the test set this app's own signature; the two
        // partner tests differ only in whether the other app's signer matches it.
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {signer("games")};
        PackageInfo other = new PackageInfo();
        other.packageName = otherPackage;
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = otherPackage;
        other.signatures = new Signature[] {signer(signerName)};
        packages.installPackage(other);
    }

    /** What the stand-in says of an access token (GET /v2/rest/token with it as bearer): its user_id, or null. */
    private static String userOfToken(String accessToken) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL("http://127.0.0.1:" + StandInServer.port() + "/v2/rest/token").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + accessToken);
        // Any status other than 200, and a missing or JSON-null user_id, both give null, so a
        // token that names no user never equals the expected id.
        if (c.getResponseCode() != 200) return null;
        try (InputStream in = c.getInputStream()) {
            com.google.gson.JsonElement userId = com.google.gson.JsonParser.parseString(
                    new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject().get("user_id");
            return userId == null || userId.isJsonNull() ? null : userId.getAsString();
        }
    }

    @Test
    public void aTrustedAppGetsTheUsersTokenAndSubscriptions() throws IOException {
        // The subscription gives the returned extraData an entry to look for.
        stubs.host.SubscriptionsState.subscribed("user-anna", "501");
        Phone phone = new Phone().launch().signIn("anna", "anna-pass");
        // A partner app signed with the shop's own certificate.
        installApps("com.example.partner", "games");
        Intent request = new Intent().setClassName(RuntimeEnvironment.getApplication(), WrapperDataRequestActivity.class.getName());
        // The partner package is the caller; on success the access token comes back under result
        // and the subscriptions under extraData.
        Instrumentation.ActivityResult result = phone.startForResult("com.example.partner", request);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("user-anna", userOfToken(result.getResultData().getStringExtra("result")));
        String subscriptions = result.getResultData().getStringExtra("extraData");
        assertTrue(subscriptions, subscriptions.contains("Games Flat"));
        // Answering the request leaves the app on home.
        assertEquals(phone.describe(), "MainActivity", phone.top().getClass().getSimpleName());
    }

    @Test
    public void anUnknownAppGetsNoAccountData() throws IOException {
        Phone phone = new Phone().launch().signIn("anna", "anna-pass");
        // The other app is signed by a certificate different from this app's.
        installApps("com.example.stranger", "partner");
        Intent request = new Intent().setClassName(RuntimeEnvironment.getApplication(), WrapperDataRequestActivity.class.getName());
        Instrumentation.ActivityResult result = phone.startForResult("com.example.stranger", request);
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
        // A cancelled result may carry no intent, so both reads allow for a null result intent.
        assertNull(result.getResultData() == null ? null : result.getResultData().getStringExtra("result"));
        assertNull(result.getResultData() == null ? null : result.getResultData().getStringExtra("extraData"));
    }
}
