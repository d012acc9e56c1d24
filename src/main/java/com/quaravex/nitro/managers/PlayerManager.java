/*
 * Keeps the player's current, previous and next articles and the playlist, and derives the next
 * article from the current article's content type. setCurrentArticle must run before setPlaylist,
 * because setPlaylist recomputes the next article from the content type and current article set
 * there. playNext forwards to the registered Callback, so setCallback must be called first.
 */
package com.quaravex.nitro.managers;

import android.content.Context;

import com.quaravex.nitro.NitroApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerManager {

    /**
     * Names must match the article's contentType value exactly, because setCurrentArticle resolves
     * it with valueOf.
     */
    public enum ContentType {
        FULL_LENGTH_VIDEO,
        FULL_LENGTH_MOVIE,
        VIDEOCOLLECTION,
        VIDEO
    }

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile PlayerManager sInstance;
    private HashMap<String, Object> mCurrentArticle;
    private HashMap<String, Object> mNextArticle;
    private HashMap<String, Object> mPreviousArticle;

    private ArrayList<HashMap<String, Object>> mPlaylist;
    private ContentType mContentType;

    private Callback mCallback;

    public static Context getApplicationContext() {
        return NitroApplication.instance;
    }

    public PlayerManager() {

    }

    /**
     * Get singleton instance of PlayerManager
     *
     * @return instance of PlayerManager class
     */
    public static PlayerManager getInstance() {
        if (sInstance == null) {
            synchronized (PlayerManager.class) {
                if (sInstance == null) {
                    sInstance = new PlayerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Getter for current article property
     *
     * @return article object
     */
    public HashMap<String, Object> getCurrentArticle() {
        return mCurrentArticle;
    }

    /**
     * Getter for next article property
     *
     * @return article object
     */
    public HashMap<String, Object> getNextArticle() {
        return mNextArticle;
    }

    /**
     * Get playlist
     *
     * @return Video list
     */
    public ArrayList<HashMap<String, Object>> getPlaylist() {
        return mPlaylist;
    }

    /**
     * Getter for previous article property
     *
     * @return article object
     */
    public HashMap<String, Object> getPreviousArticle() {
        return mPreviousArticle;
    }

    public void playNext() {
        // Throws NullPointerException if no callback has been set.
        mCallback.playNext();
    }

    public void playPrevious() {
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Set current article property
     *
     * @param currentArticle article object
     */
    public void setCurrentArticle(HashMap<String, Object> currentArticle) {
        // The outgoing current article becomes the previous one, so each call shifts the history
        // by one.
        this.mPreviousArticle = this.mCurrentArticle;
        this.mCurrentArticle = currentArticle;
        // String.valueOf turns a missing contentType into "null", so valueOf throws
        // IllegalArgumentException for a missing or unknown type.
        this.mContentType = PlayerManager.ContentType.valueOf(String.valueOf(this.mCurrentArticle.get("contentType")));
    }

    /**
     * Set next article property
     *
     * @param nextArticle article object
     */
    public void setNextArticle(HashMap<String, Object> nextArticle) {
        this.mNextArticle = nextArticle;
    }

    /**
     * Set playlist
     *
     * @param playlist Video list
     */
    public void setPlaylist(ArrayList<HashMap<String, Object>> playlist) {
        this.mPlaylist = playlist;
        setNextArticle();
    }

    /**
     * Set previous article property
     *
     * @param previousArticle article object
     */
    public void setPreviousArticle(HashMap<String, Object> previousArticle) {
        this.mPreviousArticle = previousArticle;
    }

    /**
     * Set next article based on content type
     */
    public void setNextArticle() {
        HashMap<String, Object> currentPlaylistItem = null;
        // Before any current article is set the content type is null, and this switch throws
        // NullPointerException.
        switch (mContentType) {
            case FULL_LENGTH_MOVIE:
                // For a movie, skip the first item when it is the current one. For example,
                // playlist [A,B] with current A gives B, and current C gives A. An empty playlist
                // throws here.
                if (mPlaylist.get(0).containsKey("id")
                        && mCurrentArticle.containsKey("id")
                        && mPlaylist.get(0).get("id").equals(mCurrentArticle.get("id"))
                        && mPlaylist.size() > 1) {
                    mNextArticle = mPlaylist.get(1);
                } else {
                    mNextArticle = mPlaylist.get(0);
                }
                break;
            case FULL_LENGTH_VIDEO:
            case VIDEOCOLLECTION:
                // Stops one short of the end so that i + 1 stays in range. The last match wins.
                for (int i = 0; i < mPlaylist.size() - 1; i++) {
                    HashMap<String, Object> recommendation = mPlaylist.get(i);
                    if (recommendation.containsKey("id") && mCurrentArticle.containsKey("id")
                            && recommendation.get("id").equals(mCurrentArticle.get("id"))) {
                        currentPlaylistItem = mPlaylist.get(i + 1);
                    }
                }
                //   select first item from playlist if we don't have a next
                if (currentPlaylistItem == null && mPlaylist.size() > 0) {
                    currentPlaylistItem = mPlaylist.get(0);
                }
                mNextArticle = currentPlaylistItem;
                break;
            case VIDEO:
            default:
                // Plain videos and any other type take the first item, which throws on an empty
                // playlist.
                mNextArticle = mPlaylist.get(0);
                break;
        }
    }

    public interface Callback {
        void playNext();
    }
}
