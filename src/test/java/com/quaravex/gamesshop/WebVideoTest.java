/*
 * Robolectric tests that check WebView content in the app: what the changelog screen loads as
 * HTML, and which URL and page the spending-limit dialog loads for a purchase over the limit.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import stubs.host.MediaArea;
import stubs.host.Phone;
import stubs.host.PhoneTest;
import stubs.host.StandInServer;

/** Web pages and web dialogs; the framework's video features. The WebView is the host's: it shows what it was asked to load. */
public class WebVideoTest extends PhoneTest {
    @Test
    public void theChangelogScreenLoadsTheHtmlWithTheChangelogInserted() {
        Phone phone = new Phone().launch();
        phone.tap("What's new");
        assertEquals(phone.describe(), "RenderableActivity", phone.top().getClass().getSimpleName());
        WebView page = (WebView) phone.find("#web_view");
        assertNotNull(phone.describe(), page);
        // Reads the HTML the screen handed the WebView through loadDataWithBaseURL.
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
        assertNotNull("nothing was loaded", loaded);
        assertTrue(loaded.data, loaded.data.contains("Search the shop by title, developer or genre"));
        assertTrue(loaded.data, loaded.data.startsWith("<html><body><h2>"));
        // Neither placeholder may be left over once the changelog and version are filled in.
        assertFalse(loaded.data, loaded.data.contains("%changeLog%") || loaded.data.contains("%appVersion%"));
    }

    @Test
    public void aPurchaseOverTheSpendingLimitShowsTheSignedInUsersLimitPage() {
        Phone phone = new Phone().launch().signIn("anna", "anna-pass");
        // Star Racer costs 4.99; anna's monthly limit is set below it on the server.
        MediaArea.setMonthlyLimit("user-anna", 300);
        phone.tap("Star Racer");
        assertEquals(phone.describe(), "RenderableGamesDetailsActivity", phone.top().getClass().getSimpleName());
        // The price is over the limit, so tapping buy opens the limit dialog instead of a
        // purchase.
        phone.tap("#actionButton");
        WebView page = phone.webView();
        assertNotNull(phone.describe(), phone.dialog());
        assertNotNull(phone.describe(), page);
        String url = shadowOf(page).getLastLoadedUrl();
        // The dialog loads the limit page with the user's access token in its query.
        assertTrue(url, url.contains("/web/limit/config/dialog?") && url.contains("access_token="));
        String text = phone.webPage();
        assertTrue(text, text.contains("user-anna"));
        assertTrue(text, text.contains("Monthly limit: 3.00 EUR"));
        // Hitting the limit must not also show a purchase failure.
        assertFalse(phone.texts().contains("Purchase failed"));
    }
}
