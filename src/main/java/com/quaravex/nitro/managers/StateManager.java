/*
 * Moves an article's state bitmask through operation phases and persists each change. Each
 * operation method skips null or empty articles, computes a new mask from the given one, logs it
 * and calls updateArticleState. updateArticleState writes articleState into the map, stores the
 * article through DataManager and posts an ArticleStateUpdateEvent on the default EventBus.
 * getArticleState reads the stored copy and falls back to the initial state.
 */
package com.quaravex.nitro.managers;

import app.codec.CodecHelper;

import android.content.Context;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.event.ArticleStateUpdateEvent;

import java.util.HashMap;

import com.quaravex.nitro.ArticleState;

import org.greenrobot.eventbus.EventBus;

public class StateManager {

    /**
     * Static, so every StateManager posts to the same process-wide default bus.
     */
    private static EventBus mBus = EventBus.getDefault();

    public void actualizeArticleState(final Context context) {
    }

    public void cancelOperation(HashMap<String, Object> article, int operationTimeStateBitmask) {
        if (article != null && !article.isEmpty()) {

            final int operationStartStateBitmask = ArticleState.BASE;
            // For a non-negative mask, halving shifts it one bit right, the reverse of
            // finishOperation's doubling. For example, 8 becomes 4, and 5 becomes 2, losing its
            // lowest bit.
            final int operationStateBitmask = operationTimeStateBitmask / 2;

            CodecHelper.logDebugFormatted("cancel operation %s for article id %s old state was %s",
                    operationTimeStateBitmask,
                    article.get("id"),
                    article.get("articleState")
            );

            updateArticleState(article, operationStateBitmask);
        }
    }

    public void checkForUpdatableArticleState(HashMap<String, Object> article, Context context, String token) {
    }

    public void failOperation(HashMap<String, Object> article, int operationTimeStateBitmask) {
        if (article != null && !article.isEmpty()) {

            final int operationStartStateBitmask = operationTimeStateBitmask;
            // Keeps the given bits and adds the FAILED flag. For example, ERROR passed on a failed
            // subscription is stored as ERROR | FAILED.
            final int operationStateBitmask = operationStartStateBitmask | ArticleState.FAILED;

            CodecHelper.logDebugFormatted("failed operation %s for article id %s old state was %s",
                    operationTimeStateBitmask,
                    article.get("id"),
                    article.get("articleState")
            );

            updateArticleState(article, operationStateBitmask);
        }
    }

    public void finishOperation(HashMap<String, Object> article, int operationTimeStateBitmask) {
        if (article != null && !article.isEmpty()) {

            final int operationStartStateBitmask = ArticleState.BASE;

            CodecHelper.logDebugFormatted("finish operation %s for article id %s old state was %s",
                    operationTimeStateBitmask,
                    article.get("id"),
                    article.get("articleState")
            );

            // Doubling shifts the mask one bit left, so the stored state is the bit after the
            // given one. For example, 4 is stored as 8.
            updateArticleState(article, operationTimeStateBitmask * 2);
        }
    }

    /**
     * Get the state of the article
     *
     * @return articleState The state of the article
     */
    public int getArticleState(HashMap<String, Object> article) {
        // Looks the article up by its id as a string. If no stored copy exists, the initial state
        // is returned without further checks. A null article throws here.
        HashMap<String, Object> articleObj = DataManager.getInstance().getArticleById(String.valueOf(article.get("id")));
        if (articleObj == null) {
            return getInitialArticleState(article);
        }
        String token = (String) articleObj.get("appIdentifier");
        // Re-reads the article after the update check, so the returned state comes from the latest
        // stored copy.
        checkForUpdatableArticleState(articleObj, NitroApplication.instance, token);
        HashMap<String, Object> updatedArticle = DataManager.getInstance()
                .getArticleById(String.valueOf(articleObj.get("id")));

        int articleState;
        try {
            // Parses through the string form. A null re-read article, a missing value ("null") or
            // non-numeric text falls back to the initial state.
            articleState = Integer.valueOf(String.valueOf(updatedArticle.get("articleState")));
        } catch (Exception e) {
            articleState = getInitialArticleState(article);
        }
        return articleState;
    }

    /**
     * Takes the article only for a uniform signature and returns INITIAL regardless of it.
     */
    public int getInitialArticleState(HashMap<String, Object> article) {
        return ArticleState.INITIAL;
    }

    public int getWalletArticleState(HashMap<String, Object> article) {
        return ArticleState.WALLET;
    }

    public void pauseOperation(HashMap<String, Object> article, int operationTimeStateBitmask) {
        if (article != null && !article.isEmpty()) {

            final int operationStartStateBitmask = ArticleState.BASE;
            // Sets bit 0 to mark the pause. For example, 4 becomes 5, and an odd mask stays
            // unchanged.
            final int operationStateBitmask = operationTimeStateBitmask | 1;

            CodecHelper.logDebugFormatted("pause operation %s for article id %s old state was %s",
                    operationTimeStateBitmask,
                    article.get("id"),
                    article.get("articleState")
                    );

            updateArticleState(article, operationStateBitmask);
        }
    }

    public void pendingOperation(HashMap<String, Object> article, int operationTimeStateBitmask) {
        if (article != null && !article.isEmpty()) {

            // Adds the PENDING flag and keeps the existing bits. removePendingOperation clears it
            // again.
            final int operationStateBitmask = operationTimeStateBitmask | ArticleState.PENDING;

            CodecHelper.logDebugFormatted("pending operation %s for article id %s old state was %s",
                    operationTimeStateBitmask,
                    article.get("id"),
                    article.get("articleState")
                    );

            updateArticleState(article, operationStateBitmask);
        }
    }


    public void removePendingOperation(HashMap<String, Object> article, int operationTimeStateBitmask) {
        if (article != null && !article.isEmpty()) {
            // Clears only the PENDING bit, so every other flag survives.
            final int operationStateBitmaskWithOutPending = operationTimeStateBitmask & ~ArticleState.PENDING;

            CodecHelper.logDebugFormatted("remove pending operation %s for article id %s new state is %s",
                    operationTimeStateBitmask,
                    article.get("id"),
                    operationStateBitmaskWithOutPending
            );

            updateArticleState(article, operationStateBitmaskWithOutPending);
        }
    }

    public void startOperation(HashMap<String, Object> article, int operationTimeStateBitmask) {
        if (article != null && !article.isEmpty()) {
            final int operationStartStateBitmask = ArticleState.BASE;
            // The given mask is stored unchanged as the start state.
            final int operationStateBitmask = operationTimeStateBitmask;

            CodecHelper.logDebugFormatted("start operation %s for article id %s old state was %s",
                    operationTimeStateBitmask,
                    article.get("id"),
                    article.get("articleState")
            );

            updateArticleState(article, operationStateBitmask);
        }
    }

    /**
     * Updates the state of the given article to the given stateBitmask,
     * stores the article and posts an ArticleStateUpdateEvent with it.
     */
    public void updateArticleState(HashMap<String, Object> article, int stateBitmask) {

        // update State
        article.put("articleState", stateBitmask);

        // Logged from the map after the put, so it shows the new state.
        CodecHelper.logDebugFormatted("article id %s has State %s ",
                article.get("id"),
                article.get("articleState")
        );

        // update entry
        DataManager.getInstance().storeArticle(article);

        // broadcast
        mBus.post(new ArticleStateUpdateEvent(article));
    }
}
