/*
 * Drives the app from its home screen through server-defined screens: category and developer
 * lists, paging, search, structure links, tabs, the bottom bar and clicks that need sign-in. Each
 * test checks where it landed by the simple class name of the top activity, and checks what is
 * shown by the visible texts, which present and absent game titles tell apart. The server's
 * backend is switched off, or made to return an unreadable structure, to test failure and retry.
 * Sign-in is tested both by dismissing the login dialog and by completing a web login.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.tools.LoginDialog;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import stubs.host.Phone;
import stubs.host.PhoneTest;
import stubs.host.StandInServer;

/** Server screens reached from home through their click URLs. */
public class BrowseTest extends PhoneTest {
    @Test
    public void tappingACategoryOnHomeListsExactlyThatCategorysGames() {
        // The absent titles belong to other categories, so the test fails if the category screen
        // shows the whole catalogue instead of one category.
        Phone phone = new Phone().launch().tap("Family");
        assertEquals(phone.describe(), "RenderableCategoryDetailsActivity", phone.top().getClass().getSimpleName());
        List<String> texts = phone.texts();
        assertTrue(phone.describe(), texts.contains("Puzzle Garden"));
        assertTrue(phone.describe(), texts.contains("Sky Blocks"));
        assertFalse(phone.describe(), texts.contains("Star Racer"));
        assertFalse(phone.describe(), texts.contains("Dungeon Tactics"));
        assertFalse(phone.describe(), texts.contains("Neon Brawl"));
    }

    @Test
    public void scrollingToTheEndOfALongListLoadsTheNextPage() {
        // Arcade has 24 games; the first page holds 21 of them (pagination config: 3 columns, grid page 21).
        Phone phone = new Phone().launch().tap("Arcade");
        assertEquals(phone.describe(), "RenderableCategoryDetailsActivity", phone.top().getClass().getSimpleName());
        assertTrue(phone.describe(), phone.texts().contains("Comet Chase"));
        // The first scroll reaches the end of the loaded first page, so a game from the next page
        // is not shown yet; the second scroll, after the page was appended, reaches it.
        phone.scrollToEnd();
        assertFalse(phone.describe(), phone.texts().contains("Bolt Runner"));
        phone.scrollToEnd();
        assertTrue(phone.describe(), phone.texts().contains("Bolt Runner"));
    }

    @Test
    public void aNextPageThatFailedIsAskedForAgainOnlyOnTheNextScroll() throws Exception {
        Phone phone = new Phone().launch().tap("Arcade");
        // With the server stopped, the next page request triggered by this scroll fails.
        StandInServer.stop();
        phone.scrollToEnd();
        StandInServer.start();
        phone.settle();
        // No request for the category went out after the server came back, so a failed page is not
        // retried by itself; only a later scroll asks for it again.
        assertTrue(StandInServer.backend().requests().toString(),
                StandInServer.backend().requests().stream().noneMatch(r -> r.contains("_category")));
        // Two scrolls, as in the paging test: one to ask for the page and one to reach its tiles.
        phone.scrollToEnd().scrollToEnd();
        assertTrue(phone.describe(), phone.texts().contains("Bolt Runner"));
    }

    @Test
    public void aTextOrButtonOfHomeBoundAgainShowsOnce() {
        Phone phone = new Phone().launch();
        for (String text : new String[]{"Game guide", "What's new"}) {
            // The text's parent is taken to be the Renderable view that binds it.
            Renderable view = (Renderable) phone.find(text).getParent();
            // Binding the same JSON again must replace the earlier content, not append to it; a
            // second copy of the text would fail the count below.
            view.setJson(view.getJson());
            phone.settle();
            assertEquals(phone.describe(), 1, Collections.frequency(phone.texts(), text));
        }
    }

    @Test
    public void aGameTileOfACategoryOrOfSearchResultsOpensThatGamesPage() {
        Phone phone = new Phone().launch().tap("Arcade").tap("Comet Chase");
        assertEquals(phone.describe(), "RenderableGamesDetailsActivity", phone.top().getClass().getSimpleName());
        assertEquals(phone.describe(), "Comet Chase", ((TextView) phone.find("#title")).getText().toString());
        // Two backs return from the game page and the category to home before the search starts
        // from there.
        phone.back().back().tap("Search games").type("#search_src_text", "Dungeon").submit("#search_src_text");
        phone.tap("Dungeon Tactics");
        assertEquals(phone.describe(), "RenderableGamesDetailsActivity", phone.top().getClass().getSimpleName());
        assertEquals(phone.describe(), "Dungeon Tactics", ((TextView) phone.find("#title")).getText().toString());
    }

    @Test
    public void aScreenThatLoadsOnTryAgainShowsOnlyItself() {
        // Makes only the home_guide structure fail to read, so home itself still loads.
        StandInServer.backend().setUnreadable("home_guide", true);
        Phone phone = new Phone().launch().tap("Game guide");
        assertTrue(phone.describe(), phone.texts().contains("No connection to the service."));
        StandInServer.backend().setUnreadable("home_guide", false);
        phone.tap("Try again");
        List<String> texts = phone.texts();
        assertTrue(phone.describe(), texts.contains("In the spotlight"));
        assertFalse(phone.describe(), texts.contains("No connection to the service."));
        assertFalse(phone.describe(), texts.contains("Try again"));
        // A single toolbar shows that the retry replaced the error screen's content and did not
        // stack a second screen inside it.
        assertEquals(phone.describe(), 1, phone.findAll("#toolbar").size());
    }

    @Test
    public void aDeveloperLinkOpensThatDevelopersGames() {
        Phone phone = new Phone().launch().tap("More from Nebula Works");
        assertEquals(phone.describe(), "RenderableDeveloperDetailsActivity", phone.top().getClass().getSimpleName());
        // the screen's title is the developer's name, with a back arrow
        assertEquals(phone.describe(), "Nebula Works", String.valueOf(((Toolbar) phone.find("#toolbar")).getTitle()));
        // "Navigate up" is the text by which the toolbar's back arrow is found.
        assertTrue(phone.describe(), phone.find("Navigate up") != null);
        List<String> texts = phone.texts();
        for (String game : new String[] {"Star Racer", "Neon Brawl", "Comet Chase", "Orbit Ops"}) {
            assertTrue(phone.describe(), texts.contains(game));
        }
        // Games of other developers must be absent, so the list is filtered by developer.
        assertFalse(phone.describe(), texts.contains("Puzzle Garden"));
        assertFalse(phone.describe(), texts.contains("Block Bounce"));
    }

    @Test
    public void aStructureRefClickRendersThatStructure() {
        Phone phone = new Phone().launch().tap("All genres");
        // A structureref link opens the generic RenderableActivity rather than a details screen.
        assertEquals(phone.describe(), "RenderableActivity", phone.top().getClass().getSimpleName());
        List<String> texts = phone.texts();
        for (String genre : new String[] {"Racing", "Puzzle", "Strategy", "Arcade"}) {
            assertTrue(phone.describe(), texts.contains(genre));
        }
        // a genre tile opens that genre's games
        phone.tap("Strategy");
        assertEquals(phone.describe(), "RenderableCategoryDetailsActivity", phone.top().getClass().getSimpleName());
        assertTrue(phone.describe(), phone.texts().contains("Dungeon Tactics"));
        // Star Racer is not a strategy game, so its absence shows the list is limited to the
        // genre.
        assertFalse(phone.describe(), phone.texts().contains("Star Racer"));
    }

    @Test
    public void aClickThatNeedsSignInAsksForItWhileSignedOut() {
        // "My games" needs a signed-in user (prerequisites=authenticated); the app starts signed out.
        Phone phone = new Phone().launch().tap("My games");
        assertEquals(phone.describe(), "MainActivity", phone.top().getClass().getSimpleName());
        // The dialog opens over MainActivity without leaving it, so the click is held back until
        // sign-in.
        assertTrue(phone.describe(), phone.dialog() instanceof LoginDialog);
        // Giving up the sign-in leaves the click undone.
        phone.back();
        assertNull(phone.describe(), phone.dialog());
        // After the dialog is dismissed the app stays where it was, and the held-back click does
        // not run.
        assertEquals(phone.describe(), "MainActivity", phone.top().getClass().getSimpleName());
    }

    @Test
    public void tappingABottomBarItemShowsItsScreen() {
        Phone phone = new Phone().launch();
        // at start the highlighted first item shows its screen
        assertEquals(phone.describe(), "Discover", selectedBottomBarItem(phone));
        assertTrue(phone.describe(), phone.texts().contains("Fresh from Pixel Harbor"));
        // Each bar item's screen shows only its own content, so the other item's heading must be
        // absent.
        assertFalse(phone.describe(), phone.texts().contains("On the race track"));
        phone.tap("Race track");
        assertEquals(phone.describe(), "MainActivity", phone.top().getClass().getSimpleName());
        List<String> texts = phone.texts();
        assertTrue(phone.describe(), texts.contains("On the race track"));
        assertFalse(phone.describe(), texts.contains("Fresh from Pixel Harbor"));
        assertTrue(phone.describe(), texts.contains("Star Racer"));
        // the home list stays above the bar
        assertTrue(phone.describe(), texts.contains("All genres"));
    }

    @Test
    public void aBottomBarItemThatNeedsSignInAsksForItWhileSignedOut() {
        Phone phone = new Phone().launch().tap("Library");
        assertTrue(phone.describe(), phone.dialog() instanceof LoginDialog);
        phone.back();
        assertNull(phone.describe(), phone.dialog());
        // Closing the dialog must not open the item that asked for sign-in.
        assertFalse(phone.describe(), phone.texts().contains("Your games at a glance"));
    }

    @Test
    public void choosingATabShowsThatTabsContent() {
        Phone phone = new Phone().launch();
        assertFalse(phone.describe(), phone.texts().contains("Made by Brightforge"));
        phone.tap("Bright picks");
        List<String> texts = phone.texts();
        assertTrue(phone.describe(), texts.contains("Made by Brightforge"));
        assertTrue(phone.describe(), texts.contains("Laser Lanes"));
        // A text of the tab left behind must disappear, so the content is swapped and not added
        // to.
        assertFalse(phone.describe(), texts.contains("Short rounds"));
    }

    @Test
    public void aHeaderListsTabsButtonLeadsBackToTheHomeTab() {
        // "clickTabs" asks for the home tab: the bar's first item.
        Phone phone = new Phone().launch().tap("Race track").tap("Back to Discover");
        List<String> texts = phone.texts();
        assertTrue(phone.describe(), texts.contains("Fresh from Pixel Harbor"));
        assertFalse(phone.describe(), texts.contains("On the race track"));
    }

    @Test
    public void signingInFromABottomBarItemThatNeedsItLetsItOpen() {
        Phone phone = new Phone().launch().tap("Library");
        assertTrue(phone.describe(), phone.dialog() instanceof LoginDialog);
        phone.webLogin("anna", "anna-pass");
        // A completed web login closes the dialog by itself.
        assertNull(phone.describe(), phone.dialog());
        // the new home's bar shows the screen of the item it highlights
        assertEquals(phone.describe(), "Discover", selectedBottomBarItem(phone));
        assertTrue(phone.describe(), phone.texts().contains("Fresh from Pixel Harbor"));
        assertFalse(phone.describe(), phone.texts().contains("Your games at a glance"));
        // Home is drawn anew for the signed-in user; the item now opens without asking.
        phone.tap("Library");
        assertNull(phone.describe(), phone.dialog());
        // Signed in, the same item opens at once with no dialog.
        assertTrue(phone.describe(), phone.texts().contains("Your games at a glance"));
    }

    private static String selectedBottomBarItem(Phone phone) {
        BottomNavigationView bar = (BottomNavigationView) phone.find("#tab_bar");
        // The selected item is found by the bar's selected id. String.valueOf turns a null title
        // into "null", so a test compares strings and does not throw.
        return String.valueOf(bar.getMenu().findItem(bar.getSelectedItemId()).getTitle());
    }

    @Test
    public void aTabsHeaderShowsTheChosenTabAndItsTabsButtonLeadsBackToTheFirst() {
        Phone phone = new Phone().launch().tap("Game guide");
        assertEquals(phone.describe(), "RenderableActivity", phone.top().getClass().getSimpleName());
        assertTrue(phone.describe(), phone.texts().contains("In the spotlight"));
        // The second tab's content is absent until that tab is chosen.
        assertFalse(phone.describe(), phone.texts().contains("Hall of fame games"));
        phone.tap("Hall of fame");
        List<String> texts = phone.texts();
        assertTrue(phone.describe(), texts.contains("Hall of fame games"));
        assertTrue(phone.describe(), texts.contains("Laser Lanes"));
        assertFalse(phone.describe(), texts.contains("In the spotlight"));
        // "clickTabs" asks for the first tab.
        phone.tap("Back to the spotlight");
        // After the tabs button, only the first tab's content shows again.
        assertTrue(phone.describe(), phone.texts().contains("In the spotlight"));
        assertFalse(phone.describe(), phone.texts().contains("Hall of fame games"));
    }

    @Test
    public void homesTabStripAndBottomBarTakeRoomAndAScreenShowsItsServerTitle() {
        Phone phone = new Phone().launch();
        for (String item : new String[] {"Quick play", "Race track"}) {
            View v = phone.find(item);
            // A non-zero width and height mean the tab strip and the bottom bar were laid out with
            // room, not collapsed to zero size.
            assertTrue(item + "\n" + phone.describe(), v.getWidth() > 0 && v.getHeight() > 0);
        }
        // the toolbar shows the title that the structure gives it
        assertTrue(phone.describe(), phone.tap("Game guide").texts().contains("Game guide"));
    }
}
