/*
 * Keeps each game article's state in step with whether its app is installed, whether it is
 * playable and whether an update is ready, as a StateManager subclass reached through one shared
 * instance. actualizeArticleState walks every article from DataManager and derives a new state
 * from the install check, the stored state bits and the cached "item" map. It ends each article
 * with checkForUpdatableArticleState. The other overrides give the starting and wallet states and
 * map a cancelled or finished operation to its next state, writing through updateArticleState.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;

import com.quaravex.nitro.ArticleState;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.managers.GameTypeHelper;
import com.quaravex.nitro.managers.StateManager;
import com.quaravex.nitro.tools.Utils;

import com.quaravex.gamesshop.GameType;

import java.util.HashMap;
import java.util.List;

import app.codec.CodecHelper;

public class GameStateManager extends StateManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share one instance.
     */
    private static GameStateManager ourInstance = new GameStateManager();

    public static GameStateManager getInstance() {
        return ourInstance;
    }

    @Override
    public void actualizeArticleState(Context context)
    {
        // The raw List cast lets the articles be read as String-keyed HashMaps; every entry must
        // be one, or the loop throws ClassCastException.
        List<HashMap<String, Object>> articles = (List) DataManager.getInstance().getArticles();

        for (HashMap<String, Object> article: articles)
        {
            String appId = (String)article.get("appIdentifier");
            // "articleState" may be stored as an Integer or a Long. An article without a
            // numeric state is skipped.
            Object storedState = article.get("articleState");
            if (!(storedState instanceof Number))
                continue;
            long articleState = ((Number) storedState).longValue();

            // if the app is not installed and the article is not playable the state becomes downloadable
            if(!AppInstallChecker.isInstalled(context, appId) && !GameTypeHelper.isPlayable(article) && GameArticleState.isDownloadState((int) articleState))
            {
                // Reached only when the app is missing, the article is not playable and the stored
                // state is a download state; the state is narrowed to int for the GameArticleState
                // helpers.
                updateArticleState(article, GameArticleState.DOWNLOADABLE);
            }
            else
            {
                // Starts false, so an article that is not installed or is still in a download
                // state falls through to the reset and not-installed checks below.
                boolean isInstalledVersionOutdated = false;

                // check for game status
                if(AppInstallChecker.isInstalled(context, appId) && !GameArticleState.isDownloadState((int) articleState)) {

                    long cached_id = articleState;
                    HashMap<String, Object> cached_article = (HashMap<String, Object>)article.get("item");
                    // Assumed true once installed; with no cached item map the article is set to
                    // INSTALLED without asking isReadyToUpdate.
                    isInstalledVersionOutdated = true;

                    if(!Utils.isMapEmpty(cached_article))
                    {
                        // With a cached item, the flag becomes true only when isReadyToUpdate
                        // returns false for the stored state, so a ready update leaves INSTALLED
                        // unset here.
                        isInstalledVersionOutdated = !GameArticleState.isReadyToUpdate(cached_article, (int) cached_id, context, appId);
                    }

                    if(isInstalledVersionOutdated) {
                        updateArticleState(article, GameArticleState.INSTALLED);
                        checkForUpdatableArticleState(article, context, appId);
                    }
                }

                if(!isInstalledVersionOutdated) {
                    // Reset takes priority: with the reset flag set the article returns to INITIAL
                    // even if the install-flag case below would also match.
                    if(ArticleState.checkCurrentState((int) articleState, GameArticleState.INITIAL_RESET_FLAG)){
                        updateArticleState(article, GameArticleState.INITIAL);
                    }
                    else if(!AppInstallChecker.isInstalled(context, appId) && !GameTypeHelper.isPlayable(article) && ArticleState.checkCurrentState((int) articleState, GameArticleState.INSTALL_FLAG)){
                        // For example, an app removed from the device while the state still
                        // carries the install flag, on an article that is not playable, becomes
                        // NOT_INSTALLED.
                        updateArticleState(article, GameArticleState.NOT_INSTALLED);
                    }
                }
            }
            //watch out for updatable state
            checkForUpdatableArticleState(article, context, appId);
        }
    }

    @Override
    public int getInitialArticleState(HashMap<String,Object> article){
        // Full-length video and movie content starts DOWNLOADABLE; any other article starts
        // INITIAL when trackable and 0 otherwise.
        if(article.containsKey("contentType") && (article.get("contentType").equals("FULL_LENGTH_VIDEO") || article.get("contentType").equals("FULL_LENGTH_MOVIE")))
            return GameArticleState.DOWNLOADABLE;
        return (GameArticleState.isTrackable(article)) ? GameArticleState.INITIAL : 0;
    }

    @Override
    public int getWalletArticleState(HashMap<String, Object> article){

        // Untrackable articles get 0, the same value getInitialArticleState gives them.
        if(!GameArticleState.isTrackable(article)) return 0;
        // Looks the article up again by id, converted with String.valueOf so numeric ids match.
        HashMap<String, Object> refreshedArticle = DataManager.getInstance().getArticleById(String.valueOf(article.get("id")));
        if(refreshedArticle == null){ //the article doesn't exist in the database anymore
            // With no stored copy the state is rebuilt from the content type: GameType ordinals 1
            // and 2 give INSTALLED, ordinal 0 depends on whether the app is on the device, any
            // other ordinal gives DOWNLOADABLE.
            int gameType = GameType.fromCode(GameTypeHelper.contentTypeOf(article)).ordinal();
            switch (gameType){
                case 1:
                case 2:
                    return GameArticleState.INSTALLED;
                case 0:
                    String appId = (String) article.get("appIdentifier");
                    return AppInstallChecker.isInstalled(NitroApplication.instance,appId) ? GameArticleState.INSTALLED : GameArticleState.DOWNLOADABLE;
                default:
                    return GameArticleState.DOWNLOADABLE;
            }
        }
        else{
            String appId = (String) refreshedArticle.get("appIdentifier");
            // The current renderable activity serves as the Context for the install check inside
            // the updatable test.
            checkForUpdatableArticleState(refreshedArticle, NitroApplication.getCurrentRenderableActivity(), appId);
            // The state is fetched from DataManager again and parsed from its string form, so a
            // stored Integer or Long both give an int.
            return Integer.valueOf(String.valueOf(DataManager.getInstance().getArticleById(String.valueOf(refreshedArticle.get("id"))).get("articleState")));
        }
    }

    @Override
    public void cancelOperation(HashMap<String, Object> item, int articleState)
    {
        // Cancelling an uninstall leaves the app installed; every other state is handled by
        // StateManager.
        if(articleState == GameArticleState.UNINSTALLING)
            updateArticleState(item, GameArticleState.INSTALLED);
        else
            super.cancelOperation(item, articleState);
    }

    @Override
    public void finishOperation(HashMap<String, Object> item, int cachedArticleState)
    {
        int articleState;

        // Checks run in this order, so a playable article finishing a download goes straight to
        // INSTALLED; an unmatched cached state such as 4 finishes as 8.
        if(cachedArticleState == GameArticleState.DOWNLOAD_OPERATION && GameTypeHelper.isPlayable(item)) {
            // a finished download of a playable article is installed right away
            articleState = GameArticleState.INSTALLED;
        }
        else if(cachedArticleState == GameArticleState.UPDATABLE)
            articleState = GameArticleState.UPDATED;
        else if(cachedArticleState == GameArticleState.INSTALLED)
            articleState = GameArticleState.INSTALLED;
        else if(cachedArticleState == GameArticleState.UNINSTALLING)
            articleState = GameArticleState.DOWNLOADABLE;
        else
            articleState = cachedArticleState * 2; // states are bit flags, the next state is the following bit

        // Logs the cached state next to the state still stored in the map, before it is replaced.
        CodecHelper.logDebugFormatted("finish operation %s for article id %s old state was %s", cachedArticleState, item.get("id"), item.get("articleState"));
        updateArticleState(item, articleState);
    }

    @Override
    public void checkForUpdatableArticleState(HashMap<String, Object> article, Context context, String appId) {

        // Reading through String.valueOf accepts an Integer or Long state; a missing key yields
        // "null" and Integer.valueOf then throws NumberFormatException.
        int current_state = Integer.valueOf(String.valueOf(article.get("articleState")));
        HashMap<String, Object> cached_article = (HashMap<String, Object>)article.get("item");

        // Without a cached item map there is nothing to compare, so the state is left unchanged.
        if(Utils.isMapEmpty(cached_article))
            return;
        // check for update state
        if(GameArticleState.isDownloadState(current_state) && GameArticleState.isReadyToUpdate(cached_article, current_state, context, appId)) {
            // Only a download-state article with an update ready moves to UPDATABLE; otherwise the
            // state is kept.
            updateArticleState(article, GameArticleState.UPDATABLE);
        }
    }
}
