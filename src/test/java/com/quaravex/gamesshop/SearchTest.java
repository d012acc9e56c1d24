/*
 * Search tests drive a simulated Phone from PhoneTest through the search screen. Each test
 * launches a fresh Phone and uses openSearch to reach RenderableSearchResultsActivity. It then
 * types into the #search_src_text field and reads either the suggestion popup or the rendered
 * texts. The history test also signs in first and reads the running server's SearchArea, so its
 * assertion needs the server to have recorded the submitted query before the phone goes back.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import stubs.host.Phone;
import stubs.host.PhoneTest;
import stubs.host.SearchArea;
import stubs.host.StandInServer;

/** Search from home, suggestions while typing (catalogue and the user's history), results. */
public class SearchTest extends PhoneTest {
    /** Home's search button opens the search screen with its field. */
    private static Phone openSearch(Phone phone) {
        phone.tap("Search games");
        // This guard runs in every test that opens search, so a test that starts from the wrong
        // screen fails here and not at a later text check. phone.describe() is the failure
        // message, so a mismatch prints the phone's current state.
        assertEquals(phone.describe(), "RenderableSearchResultsActivity", phone.top().getClass().getSimpleName());
        return phone;
    }

    @Test
    public void typingShowsSuggestionsFromTheCatalogue() {
        Phone phone = openSearch(new Phone().launch());
        // Typing without submitting is enough to fill the popup, and popupTexts reads its entries.
        phone.type("#search_src_text", "puzzle");
        List<String> suggestions = phone.popupTexts();
        assertTrue(suggestions.toString(), suggestions.contains("Puzzle Garden"));
        // The second expected title does not contain the typed word, so the suggestions are not
        // plain title matches, while the unrelated racing game must stay out.
        assertTrue(suggestions.toString(), suggestions.contains("Sky Blocks"));
        assertFalse(suggestions.toString(), suggestions.contains("Star Racer"));
    }

    @Test
    public void submittingShowsExactlyTheMatchingGames() {
        Phone phone = openSearch(new Phone().launch());
        // The query matches neither expected title by name, yet both must be found through it.
        phone.type("#search_src_text", "Leafline");
        phone.submit("#search_src_text");
        List<String> texts = phone.texts();
        assertEquals(phone.describe(), "RenderableSearchResultsActivity", phone.top().getClass().getSimpleName());
        assertTrue(phone.describe(), texts.contains("Puzzle Garden"));
        assertTrue(phone.describe(), texts.contains("Sky Blocks"));
        // Checking that the other three catalogue titles are absent is what makes the result exact
        // rather than merely inclusive.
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
        Phone phone = openSearch(new Phone().launch());
        phone.type("#search_src_text", "zzzz");
        phone.submit("#search_src_text");
        List<String> texts = phone.texts();
        // All five catalogue titles must appear; together they are the whole catalogue these tests
        // use.
        for (String game : new String[] {"Star Racer", "Puzzle Garden", "Dungeon Tactics", "Sky Blocks", "Neon Brawl"}) {
            assertTrue(phone.describe(), texts.contains(game));
        }
    }

    @Test
    public void choosingASuggestionOpensThatGamesDetails() {
        Phone phone = openSearch(new Phone().launch());
        phone.type("#search_src_text", "star r");
        // Choosing a popup entry, without submitting, goes straight to the details screen.
        phone.tapPopup("Star Racer");
        assertEquals(phone.describe(), "RenderableGamesDetailsActivity", phone.top().getClass().getSimpleName());
        // The details screen gets the game as a serialized HashMap under the data extra;
        // String.valueOf keeps the id check the same whether the id is stored as a number or a
        // string.
        HashMap<?, ?> data = (HashMap<?, ?>) phone.top().getIntent().getSerializableExtra("data");
        assertEquals("1001", String.valueOf(data.get("id")));
    }

    @Test
    public void aSignedInSearchIsSavedToTheServerHistoryAndOfferedNextTime() {
        Phone phone = new Phone().launch();
        phone.signIn("anna", "anna-pass");
        // Signing in may leave a dialog on home; backing out of it lets openSearch find the search
        // button.
        if (phone.dialog() != null) phone.back();
        openSearch(phone);
        phone.type("#search_src_text", "Neon");
        phone.submit("#search_src_text");
        // A one-element list shows that only the submitted query was saved under the signed-in
        // user's id, with no duplicates and no typed prefixes.
        assertEquals(Arrays.asList("Neon"), SearchArea.running().historyOf("user-anna"));

        phone.back();
        openSearch(phone);
        // The prefix must bring up both the saved query and the catalogue game, so the suggestions
        // merge history with the catalogue.
        phone.type("#search_src_text", "ne");
        List<String> suggestions = phone.popupTexts();
        assertTrue(suggestions.toString(), suggestions.contains("Neon"));
        assertTrue(suggestions.toString(), suggestions.contains("Neon Brawl"));
    }
}
