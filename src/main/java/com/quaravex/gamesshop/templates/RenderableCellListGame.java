/*
 * A game list cell that fills a GameHeaderView and then moves the header's end guidelines so the
 * title and category stop before the action-button area. setData adds genreTitle and a nested
 * "data" copy holding the article state, then finds the header view. It posts applyHeaderData to
 * run later and passes the data to the superclass. Overlap widths come from the button container's
 * width, or from the header's end margin when a game's title wraps.
 */
package com.quaravex.gamesshop.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.R;
import com.quaravex.gamesshop.managers.ArticleHelper;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.managers.GameTypeHelper;
import com.quaravex.nitro.templates.RenderableCellConstraintLayout;

import java.util.HashMap;

public class RenderableCellListGame extends RenderableCellConstraintLayout {

    /**
     * Set in setData; it stays null until then, and header data is applied only when it was found.
     */
    private GameHeaderView gameHeaderView;

    public RenderableCellListGame(Context context) {
        super(context);
        init();
    }

    public RenderableCellListGame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RenderableCellListGame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Static entry point called by the runnable that setData posts.
     */
    public static void postSetData(RenderableCellListGame view, HashMap data) {
        view.applyHeaderData(data);
    }

    private void init() {}

    private void applyHeaderData(HashMap data) {
        // The title guideline always keeps clear of the full width of the button container.
        gameHeaderView.setEndGuidelineForTitle(getTitleOverlappingWidth());
        gameHeaderView.setEndGuidelineForCategory(getCategoryOverlappingWidth(data));
        gameHeaderView.setData(data);
    }

    public int getTitleOverlappingWidth() {
        return getContentOverlappingWidth();
    }

    public int getCategoryOverlappingWidth(HashMap<String, Object> data) {
        TextView titleLabel = this.findViewById(R.id.title);
        // When a game's title wraps to more than one line, the category uses the header's end
        // margin instead of the button width.
        if (GameTypeHelper.isGame(data) && titleLabel.getLineCount() > 1) {
            ViewGroup.MarginLayoutParams headerViewLn = (ViewGroup.MarginLayoutParams) gameHeaderView.getLayoutParams();
            return headerViewLn.getMarginEnd();
        } else {
            return getContentOverlappingWidth();
        }
    }

    public int getContentOverlappingWidth() {
        View buttonContainer = this.findViewById(de.o2.android.app.games.R.id.game_action_view_container);
        // Returns 0 when the container is missing, or before it has been measured.
        return buttonContainer != null ? buttonContainer.getWidth() :  0;
    }

    @Override
    public void setData(HashMap<String, Object> data) {
        // The category beside the developer is the first genre's name, as on the game's page.
        data.put("genreTitle", ArticleHelper.getFirstGenre(data).get("localizedName"));
        // The copy lets articleState go into the nested header map without adding it to data
        // itself; genreTitle is already in the copy.
        HashMap<String,Object> gameHeaderData = new HashMap<>(data);
        gameHeaderData.put("articleState", Library.stateManager.getArticleState(data));
        data.put("data", gameHeaderData);

        gameHeaderView = this.findViewById(de.o2.android.app.games.R.id.game_header_view);

        if(gameHeaderView != null) {
            // Posting waits for the header's layout pass, so widths and line counts read in
            // applyHeaderData are measured values.
            gameHeaderView.post(() -> RenderableCellListGame.postSetData(RenderableCellListGame.this, data));
        }

        super.setData(data);
    }
}
