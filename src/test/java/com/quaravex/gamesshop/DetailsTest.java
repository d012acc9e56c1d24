package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import app.video.VideoPlaybackHelper;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;
import com.google.gson.JsonPrimitive;
import de.o2.android.app.games.R;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import stubs.host.CommerceArea;
import stubs.host.DetailsArea;
import stubs.host.Phone;
import stubs.host.PhoneTest;
import stubs.host.StandInServer;

/** Game details, screenshot gallery and trailer, rating, like, share. */
public class DetailsTest extends PhoneTest {
    /** Home, then a tap on "Star Racer": its details. */
    private static Phone starRacer() {
        Phone phone = new Phone().launch();
        phone.tap("Star Racer");
        assertEquals(phone.describe(), "RenderableGamesDetailsActivity", phone.top().getClass().getSimpleName());
        return phone;
    }

    @Test
    public void tappingAGameOnHomeOpensItsDetails() {
        Phone phone = starRacer();
        assertEquals(phone.describe(), "Star Racer", ((TextView) phone.find("#title")).getText().toString());
        assertEquals(phone.describe(), "Nebula Works", ((TextView) phone.find("#dtvDeveloper")).getText().toString());
        // the scores 5, 4, 4, 5, 3 given so far: 4.2, shown in half stars
        assertEquals(4.0f, ((RatingBar) phone.find("#average_rating_detailed")).getRating(), 0.01f);
        assertEquals("5", ((TextView) phone.find("#rating_count_detailed")).getText().toString());
    }

    @Test
    public void aGameNoLongerInTheCatalogueShowsTheNotAvailablePage() {
        Phone phone = new Phone().launch();
        // The game is withdrawn after home has listed it.
        DetailsArea.withdraw("1002");
        phone.tap("Puzzle Garden");
        assertEquals(phone.describe(), "RenderableGamesDetailsActivity", phone.top().getClass().getSimpleName());
        assertTrue(phone.describe(), phone.texts().contains("This game is not available."));
        if (phone.dialog() != null) phone.back();
        assertTrue(phone.describe(), phone.find("#item_not_available_text") != null);
        // No share or like control for a game that did not load.
        assertNull(phone.describe(), phone.find("#share"));
        assertNull(phone.describe(), phone.find("#cbFavorite"));
    }

    @Test
    public void aScreenshotOpensTheGalleryAtThatPictureAndSwipingMovesOn() {
        Phone phone = starRacer();
        // The row: the trailer, then the three screenshots.
        phone.tap("#screenshot_image", 1);
        assertEquals(phone.describe(), "RenderableGameArtworksActivity", phone.top().getClass().getSimpleName());
        assertEquals("3/4", ((TextView) phone.find("#pagesIndicator")).getText().toString());
        phone.swipe(true);
        assertEquals("4/4", ((TextView) phone.find("#pagesIndicator")).getText().toString());
    }

    @Test
    public void inTheNewDesignTheGallerysToolbarHidesFiveSecondsAfterTheLastTap() {
        StandInServer.backend().setAppConfig("newDesign", new JsonPrimitive(true));
        Phone phone = starRacer();
        phone.tap("#screenshot_image", 1);
        View toolbar = phone.top().findViewById(R.id.toolbar);
        // The pager also holds the pages beside it; only the page on show takes taps.
        int shown = 0;
        while (!phone.findAll("#screenshot_imageView").get(shown).hasOnClickListeners()) shown++;
        // Each tap on the picture shows or hides the toolbar (hiding fades for 300 ms); taps come a second apart.
        phone.tap("#screenshot_imageView", shown).tap("#screenshot_imageView", shown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, toolbar.getVisibility());
        phone.tap("#screenshot_imageView", shown);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // Past five seconds after the first tap it still shows; five after the last it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    @Test
    public void theTrailerOpensFullScreenInThePlayer() {
        Phone phone = starRacer();
        // The gallery at the first screenshot; the page before it is the trailer.
        phone.tap("#screenshot_image", 0);
        assertEquals("2/4", ((TextView) phone.find("#pagesIndicator")).getText().toString());
        phone.swipe(false);
        assertEquals("1/4", ((TextView) phone.find("#pagesIndicator")).getText().toString());
        assertNotNull(phone.describe(), phone.find("#playerView"));
        assertEquals(Uri.parse("http://127.0.0.1:" + StandInServer.port() + "/details/video/1001/trailer.mp4"),
                VideoPlaybackHelper.INSTANCE.getCache().getCurrentUri());
        // The player fetches the video from the stand-in.
        for (int i = 0; i < 50 && DetailsArea.running().trailersSent("1001") == 0; i++) phone.settle(100);
        assertTrue(DetailsArea.running().trailersSent("1001") > 0);
    }

    @Test
    public void theTrailerOnTheGamesPageRequestsItsVideo() {
        Phone phone = starRacer();
        // With autoplay on, the trailer plays once the page hands it the focus.
        String video = "GET /details/video/1001/trailer.mp4";
        assertTrue(StandInServer.backend().requests().toString(), phone.waitUntil(
                () -> StandInServer.backend().requests().stream().anyMatch(r -> r.startsWith(video)), 5000));
        assertNotNull(phone.describe(), phone.find("#playerView"));
    }

    @Test
    public void theMoreButtonsOpenTheDevelopersAndTheRecommendedGames() {
        Phone phone = starRacer();
        phone.tap("#moreByDeveloper_button");
        assertEquals(phone.describe(), "RenderableDeveloperDetailsActivity", phone.top().getClass().getSimpleName());
        assertTrue(phone.describe(), phone.texts().containsAll(java.util.List.of("Neon Brawl", "Comet Chase", "Orbit Ops")));
        assertFalse(phone.describe(), phone.texts().contains("Puzzle Garden"));
        phone.back();
        phone.back();
        // Star Racer has no other racing game to recommend; Puzzle Garden has Sky Blocks.
        phone.tap("Puzzle Garden");
        phone.tap("#recommendation_button");
        assertEquals(phone.describe(), "RenderableRecommendationDetailsActivity", phone.top().getClass().getSimpleName());
        assertTrue(phone.describe(), phone.texts().contains("Sky Blocks"));
        assertFalse(phone.describe(), phone.texts().contains("Puzzle Garden"));
    }

    @Test
    public void aGamesPageShowsOnlyTheSectionsThatHaveGames() {
        Phone phone = new Phone().launch();
        // Dungeon Tactics: no other game of its genres and none other by Iron Quill.
        phone.tap("Dungeon Tactics");
        assertTrue(phone.describe(), phone.texts().contains("Neon Brawl"));
        assertFalse(phone.describe(), phone.texts().contains("Recommended for you"));
        assertFalse(phone.describe(), phone.texts().stream().anyMatch(t -> t.contains("%s")));
        assertNull(phone.describe(), phone.find("#moreByDeveloper_button"));
        assertNull(phone.describe(), phone.find("#tvEmpty"));
    }

    @Test
    public void onlyTheGameWithBadgeDataShowsItsMarketingBadges() {
        Phone phone = new Phone().launch();
        // Block Bounce's badges (catalogue.json): two on, no ads off, and a subscriber saves its price of 1.99.
        phone.tap("Block Bounce");
        assertTrue(phone.describe(), phone.texts().containsAll(java.util.List.of("Free in-app purchases", "Unlimited plays", "Save money")));
        assertFalse(phone.describe(), phone.texts().contains("No ads"));
        assertEquals("€1.99", ((TextView) phone.find("#gameDetails_marketing_badge_saveMoney_originalPrice")).getText().toString());
        phone.back();
        phone.tap("Star Racer");
        assertNull(phone.describe(), phone.find("#marketing_section"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongDescriptionStartsCutAndShowMoreAndShowLessToggleIt() {
        Phone phone = new Phone().launch();
        phone.tap("Puzzle Garden");
        TextView description = (TextView) phone.find("#description");
        assertTrue(description.getLineCount() > 4);
        assertEquals(4, description.getMaxLines());
        phone.tap("Show more");
        assertEquals(description.getLineCount(), description.getMaxLines());
        phone.tap("Show less");
        assertEquals(4, description.getMaxLines());
        assertNotNull(phone.describe(), phone.find("Show more"));
        // A game without a description has no description area.
        phone.back();
        phone.tap("Comet Chase");
        assertNull(phone.describe(), phone.find("#description_section"));
    }

    @Test
    public void shareOpensTheChooserWithTheGamesDeepLink() {
        Phone phone = starRacer();
        phone.tap("#share");
        Intent chooser = phone.outsideIntents().get(phone.outsideIntents().size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play Star Racer in the games shop: https://games.example.com/game/1001",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void likingWhileSignedInIsStoredAndShownAfterReopeningAndUnlikingRemovesIt() {
        Phone phone = new Phone().launch();
        phone.signIn("anna", "anna-pass");
        phone.tap("Star Racer");
        assertFalse(phone.describe(), ((CheckBox) phone.find("#cbFavorite")).isChecked());
        phone.tap("#cbFavorite");
        assertTrue(DetailsArea.running().likes("user-anna", "1001"));
        assertTrue(((CheckBox) phone.find("#cbFavorite")).isChecked());
        phone.back();
        phone.tap("Star Racer");
        assertTrue(phone.describe(), ((CheckBox) phone.find("#cbFavorite")).isChecked());
        phone.tap("#cbFavorite");
        assertFalse(DetailsArea.running().likes("user-anna", "1001"));
        assertFalse(((CheckBox) phone.find("#cbFavorite")).isChecked());
    }

    @Test
    public void anOwnedGameIsRatedAndTheServerAveragesTheScore() throws Exception {
        CommerceArea.owns("user-anna", "1002");
        Phone phone = new Phone().launch().signIn("anna", "anna-pass");
        phone.tap("Puzzle Garden");
        assertTrue(phone.describe(), phone.texts().contains("Rate this game"));
        // A tap on the first star of the bar.
        RatingBar bar = (RatingBar) phone.find("#userRatingBar");
        long t = android.os.SystemClock.uptimeMillis();
        float x = bar.getWidth() / 10f, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        phone.settle();
        phone.tap("Submit");
        // On a busy machine the answer may come after the phone has settled: wait for it.
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.texts().contains("Thank you for your rating."), 20000));
        // The stand-in's scores for Puzzle Garden were 4, 4 and 5.
        assertEquals(3.5, DetailsArea.running().averageScore("1002"), 0.001);
    }
}
