/*
 * Classifies a content item by the contentType string of the article that
 * GamesApplicationManager.getArticleFromData returns. It maps that name to a code from 1 to 4,
 * which the is* predicates compare against. It also acts as a dialog delegate that forwards to
 * ApplicationManager.onDialogButtonClicked, and as a render callback that does nothing.
 */
package com.quaravex.nitro.managers;

import com.quaravex.gamesshop.managers.GamesApplicationManager;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.templates.RenderableRecyclerView;

import java.util.HashMap;

public final class GameTypeHelper implements NitroDialog.NitroDialogDelegate, Renderable.RenderCallback {

    public static boolean isGame(HashMap item) {
        return contentTypeOf(item) == 1;
    }

    public static boolean isCloudGame(HashMap item) {
        return contentTypeOf(item) == 3;
    }

    public static boolean isPlayable(HashMap item) {
        int type = contentTypeOf(item);
        // Online (2) and cloud (3) games count as playable, while plain games (1) and unknown (4)
        // do not.
        return type == 3 || type == 2;
    }

    public static boolean isOnlineGame(HashMap item) {
        return contentTypeOf(item) == 2;
    }

    /**
     * Returns 4 when no article is found or the article lacks a contentType key, so every
     * predicate above returns false in that case.
     */
    public static int contentTypeOf(HashMap item) {
        HashMap<String, Object> data = GamesApplicationManager.getArticleFromData(item);
        if (data != null && data.containsKey("contentType")) {
            // A present key with a null value reaches contentTypeFromName and throws
            // NullPointerException.
            String typeName = (String) data.get("contentType");
            return contentTypeFromName(typeName);
        } else {
            return 4;
        }
    }

    public static String concatFive(int capacity, String a, String b, String c, String d) {
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d).toString();
    }

    public static StringBuilder newStringBuilder(String init) {
        return new StringBuilder().append(init);
    }

    public static int contentTypeFromName(String name) {
        if (name == null) throw new NullPointerException("Name is null");
        if (name.equals("GAME")) return 1;
        if (name.equals("ONLINE_GAME")) return 2;
        if (name.equals("CLOUD_GAME")) return 3;
        if (name.equals("UNKNOWN")) return 4;
        // Any other name throws; for example, "game" in lower case fails because matching is exact
        // and case-sensitive.
        throw new IllegalArgumentException("No enum constant com.quaravex.gamesshop.GameType.".concat(name));
    }

    @Override
    public void onClick(NitroDialog dialog, int i, Object o, Library.ClickCallback callback) {
        ApplicationManager.onDialogButtonClicked(dialog, i, o, callback);
    }

    @Override
    public void onResult(Object o) {
        // RenderableRecyclerView ignores the render result (its callbacks are `result -> { }`).
    }
}
