/*
 * Tracks which article ids the signed-in user has marked as favourite, in one static set of ids
 * stored as strings. Adding and removing call the "gatewayGames" API and update the set only when
 * the call succeeds with data. Every set change and every failed request posts a "favourite"
 * NitroEvent on the default EventBus, so listeners can show the current state. On a client or
 * server error the posted state is the opposite of the one requested, which lets listeners undo an
 * optimistic change. Fetching loads the server list through the "structure" service and adds each
 * entry id to the set.
 */
package com.quaravex.nitro.managers;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatus;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import retrofit2.Call;
import java.util.HashSet;

import app.codec.CodecHelper;

import org.greenrobot.eventbus.EventBus;

public class FavouriteManager {
    /**
     * Static, so every instance shares it; ids are kept as String.valueOf(id), matching the lookup
     * in isFavourite.
     */
    private static HashSet<String> mFavouriteIds = new HashSet<>();
    private static EventBus mBus = EventBus.getDefault();

    private static FavouriteManager ourInstance = new FavouriteManager();

    public static FavouriteManager getInstance() {
        return ourInstance;
    }

    /**
     * Does nothing when the article has no "id". A status that is neither success nor a client or
     * server error updates nothing and posts no event.
     */
    public void addArticle(HashMap<String, Object> article) {
        if (!article.containsKey("id")) {
            return;
        }

        Object[] params = new Object[1];

        HashMap<String, Object> payload = new HashMap<>();
        payload.put("articleId", article.get("id"));
        payload.put("contentType", article.get("contentType"));

        params[0] = payload;

        APIManager.getInstance().performCall("gatewayGames", "addToMyLibrary", (apiCall, params1, data, error, status) -> {
            if (HttpStatus.isSuccess(status) && data != null) {
                // The id is stored as String.valueOf(id), the form in which isFavourite compares it.
                mFavouriteIds.add(String.valueOf(article.get("id")));
                sendEvent(article.get("id"), true);
            } else if (HttpStatus.isClientOrServerError(status)) {
                CodecHelper.logError("Failed to put in favourite library");
                sendEvent(article.get("id"), false);
            }
        }, params);
    }

    /**
     * Posts an unliked event for every id before emptying the set, so listeners hear of each
     * removal; these events carry the string form of the id.
     */
    public void clearAll() {
        for (String id : mFavouriteIds) {
            sendEvent(id, false);
        }

        mFavouriteIds.clear();
    }

    /**
     * Runs only when the signed-in flag is true; a null flag counts as signed out. The response is
     * handled by handleFetchFavourites with the manager passed in.
     */
    public void fetchFavourites() {
        if (NitroApplication.instance.getSettingsManager().signedIn.getValue() != null && NitroApplication.instance.getSettingsManager().signedIn.getValue().booleanValue()) {
            String path = Utils.buildFragmentPath("templates", "favourites");

            Object[] params = {path, false, APIManager.getDefaultParamsForService("structure")};
            APIManager.getInstance().performCall("structure", "structure", new ApiResultDispatcher(this, 0), params);
        }
    }

    /**
     * Only adds ids and never removes them, so an id that is no longer a favourite on the server
     * stays in the set until clearAll or removeArticle.
     */
    public static void handleFetchFavourites(FavouriteManager manager, Call<?> apiCall, HashMap params1, Object data, Object error, int status) {
                if (HttpStatus.isSuccess(status) && data != null) {
                    HashMap<String, Object> root = Utils.toHashMap((com.google.gson.JsonObject) data, true);
                    HashMap<String, Object> dataObj = (HashMap<String, Object>) root.get("data");
                    // A response without "entries" gives null here, and the loop below is then skipped.
                    ArrayList<HashMap<String, Object>> entries = (ArrayList<HashMap<String, Object>>) Utils.findValueRecursive("entries", dataObj);

                    if (entries != null) {
                        for (HashMap<String, Object> e : entries) {
                            mFavouriteIds.add(String.valueOf(e.get("id")));
                            manager.sendEvent(e.get("id"), true);
                        }
                    }
                }
    }

    public boolean isFavourite(Object articleId) {
        if (articleId == null) {
            return false;
        }

        // The id is compared in the same String.valueOf form in which it is stored.
        return mFavouriteIds.contains(String.valueOf(articleId));
    }

    /**
     * Sends only the raw id, unlike addArticle, which sends a payload map with the content type.
     */
    public void removeArticle(HashMap<String, Object> article) {
        if (!article.containsKey("id")) {
            return;
        }

        Object[] params = new Object[1];
        params[0] = article.get("id");

        APIManager.getInstance().performCall("gatewayGames", "removeFromMyLibrary", new ManagerResultDispatcher(0, this, article), params);
    }

    /**
     * On success removes the id and posts unliked; on a client or server error posts liked, so
     * listeners can restore the earlier state.
     */
    public static void handleRemoveArticle(FavouriteManager manager, HashMap article, Call<?> apiCall, HashMap params1, Object data, Object error, int status) {
            if (HttpStatus.isSuccess(status) && data != null) {
                mFavouriteIds.remove(String.valueOf(article.get("id")));
                manager.sendEvent(article.get("id"), false);
            } else if (HttpStatus.isClientOrServerError(status)) {
                CodecHelper.logError("Failed to remove article from favourites");
                manager.sendEvent(article.get("id"), true);
            }
    }

    /**
     * Wraps the change in a FavouriteEvent under the "favourite" name and posts it on the default
     * EventBus.
     */
    private void sendEvent(Object id, boolean isLiked) {
        mBus.post(new NitroEvent("favourite", new FavouriteEvent(id, isLiked)));
    }
}
