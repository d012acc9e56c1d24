package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import stubs.host.Phone;
import stubs.host.PhoneTest;
import stubs.host.StandInServer;

/** J32, J35: web pages and web dialogs; the framework's video features. The WebView is the host's: it shows what it was asked to load. */
public class WebVideoTest extends PhoneTest {
    @Test
    public void theChangelogScreenLoadsTheHtmlWithTheChangelogInserted() {
        Phone phone = new Phone().launch();
        phone.tap("What's new");
        assertEquals(phone.describe(), "RenderableActivity", phone.top().getClass().getSimpleName());
        WebView page = (WebView) phone.find("#web_view");
        assertNotNull(phone.describe(), page);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
        assertNotNull("nothing was loaded", loaded);
        assertTrue(loaded.data, loaded.data.contains("Search the shop by title, developer or genre"));
        assertTrue(loaded.data, loaded.data.startsWith("<html><body><h2>"));
        assertFalse(loaded.data, loaded.data.contains("%changeLog%") || loaded.data.contains("%appVersion%"));
    }
}
