package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.host.Phone;
import stubs.host.StandInServer;

/** J22: search from home, suggestions while typing (catalogue and the user's history), results, empty view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {
    @Before
    public void startBackend() throws Exception {
        StandInServer.start();
    }

    @After
    public void stopBackend() {
        StandInServer.stop();
    }

    /** Home's search button opens the search screen with its field. */
    private static Phone openSearch() {
        Phone phone = new Phone().launch();
        phone.tap("Search games");
        assertEquals(phone.describe(), "RenderableSearchResultsActivity", phone.top().getClass().getSimpleName());
        return phone;
    }

    @Test
    public void submittingShowsExactlyTheMatchingGames() {
        Phone phone = openSearch();
        phone.type("#search_src_text", "Leafline");
        phone.submit("#search_src_text");
        List<String> texts = phone.texts();
        assertEquals(phone.describe(), "RenderableSearchResultsActivity", phone.top().getClass().getSimpleName());
        assertTrue(phone.describe(), texts.contains("Puzzle Garden"));
        assertTrue(phone.describe(), texts.contains("Sky Blocks"));
        for (String other : new String[] {"Star Racer", "Dungeon Tactics", "Neon Brawl"}) {
            assertFalse(phone.describe(), texts.contains(other));
        }
    }

    /**
     * The standalone search screen answers a query that matches nothing with the wildcard search: every game of the
     * catalogue (RenderableSearchResultsActivity, at most two wildcard fallbacks). The server's list for the query
     * itself is empty.
     */
    @Test
    public void aQueryWithNoMatchFallsBackToTheWholeCatalogue() {
        Phone phone = openSearch();
        phone.type("#search_src_text", "zzzz");
        phone.submit("#search_src_text");
        List<String> texts = phone.texts();
        for (String game : new String[] {"Star Racer", "Puzzle Garden", "Dungeon Tactics", "Sky Blocks", "Neon Brawl"}) {
            assertTrue(phone.describe(), texts.contains(game));
        }
    }
}
