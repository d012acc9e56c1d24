/*
 * Binds one video or video-collection entry, given as a map of attributes, to a grid cell. The
 * cell has a thumbnail, a duration or episode-count label, a download action, an optional badge
 * and a favourite toggle. setData fills the views that onFinishInflate looks up, so inflation must
 * finish before data is bound. setData also keeps the map in mData so favourite events from the
 * event bus can be matched by id. A tap on the toggle reaches onFavouriteClick through the static
 * handleFavouriteClick, which asks the user to log in first when not signed in and then adds or
 * removes the article from the favourites.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatToggleButton;

import com.facebook.drawee.generic.RoundingParams;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.LoginSnackbars;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.managers.VideoClickListener;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.Utils;

import app.render.helpers.RenderableHelpers;
import com.quaravex.gamesshop.managers.ArticleHelper;
import org.greenrobot.eventbus.Subscribe;

import de.o2.android.app.games.R;

import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;

public class RenderableCellGridVideo extends RenderableCellConstraintLayout {
    DynamicImageView mThumbnail;
    DynamicTextView mVideoDurationTextView, mBadge;
    DynamicVideoAction mVideoDownloadView;
    AppCompatToggleButton mFavourite;
    /**
     * Starts as an empty map so onFavouriteEvent can compare ids before any setData; until then
     * mData.get("id") is null and no event matches.
     */
    HashMap<String, Object> mData = new HashMap<>();

    public RenderableCellGridVideo(Context context) {
        super(context);
    }

    private void init() {
    }

    /**
     * Static entry point that lets code outside the class route a favourite tap to the private
     * handler.
     */
    public static void handleFavouriteClick(RenderableCellGridVideo renderableCellGridVideo, HashMap data, View view) {
        renderableCellGridVideo.onFavouriteClick(data, view);
    }



    /**
     * Reads the toggle after the tap: checked means the user just turned it on, so the article is
     * added, otherwise removed; an article event naming the action is published before each
     * change.
     */
    private void favouriteArticle(HashMap<String, Object> data) {
        if (mFavourite.isChecked()){
            RenderableHelpers.publishArticleEvent(data, "Add to Favorites button Tapped");
            Library.favouriteManager.addArticle(data);
        } else {
            RenderableHelpers.publishArticleEvent(data, "Remove from Favorites button Tapped");
            Library.favouriteManager.removeArticle(data);
        }
    }


    private void onFavouriteClick(final HashMap data, View view) {
        // A null signedIn setting counts the same as false, so the user must log in before the
        // favourite is stored.
        if (NitroApplication.instance.getSettingsManager().signedIn == null || !NitroApplication.instance.getSettingsManager().signedIn.getValue()) {
            // Start login flow
            NitroApplication.instance.getUserManager().userLogin(getActivity(view), new UserManager.LoginCallback() {
                @Override
                public void onLoginSucceeded(String provider, final String token) {
                    LoginSnackbars.onLoginSucceeded(this, provider, token);
                    // After a successful login the favourite action uses the toggle state as the
                    // user left it.
                    favouriteArticle(data);
                }

                @Override
                public void onLoginFailed(String error) {
                    // On failure the toggle goes back to unchecked, because no favourite was
                    // added.
                    mFavourite.setChecked(false);
                }
            }, NitroApplication.instance.getSettingsManager().getValueFromClientConfig("authMode", "AUTO"));
        } else {
            favouriteArticle(data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lets favourite events raised elsewhere update this toggle. The matching
        // unregister is in onDetachedFromWindow and onDestroyActivity.
        Utils.registerSubscriber(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Utils.unregisterSubscriber(this);
    }

    @Override
    public void onDestroyActivity() {
        super.onDetachedFromWindow();
        Utils.unregisterSubscriber(this);

    }

    /**
     * Delivered on the main thread because the handler changes the toggle's checked state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavouriteEvent(NitroEvent event) {
        if (event == null)
            return;
        // Only favourite events are handled; their extra data must be a map with an id, and the
        // toggle follows its isLiked value, with false as the default.
        if ("favourite".equals(event.getEventType())) {
            HashMap data = (HashMap) event.getExtraData();
            // Compares against the last bound map so only cells showing the same article change.
            if (data.get("id").equals(mData.get("id"))) {
                mFavourite.setChecked(Utils.parseBooleanValue(data.get("isLiked"), false));
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mThumbnail = (DynamicImageView) findViewById(R.id.videoThumbnail);
        mVideoDurationTextView = (DynamicTextView) findViewById(R.id.videoDurationTextView);
        mVideoDownloadView = (DynamicVideoAction) findViewById(R.id.download);
        mBadge = (DynamicTextView) findViewById(R.id.videoBadge);
        mFavourite = (AppCompatToggleButton) findViewById(R.id.favourite);

        RoundingParams roundingParams = new RoundingParams();
        // Orientation is -1 when no activity is current, which takes the non-portrait branch.
        int orientation = NitroApplication.getCurrentActivity() == null ? -1
                : NitroApplication.getCurrentActivity().getResources().getConfiguration().orientation;
        // Portrait rounds only the top-left and top-right corners by 5 dp each; otherwise all four
        // corners get 5 dp.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            roundingParams
                    .setCornersRadii(Utils.dpToPx(5), Utils.dpToPx(5), 0F, 0F);
        } else {
            roundingParams.setCornersRadius(Utils.dpToPx(5));
        }
        mThumbnail.getHierarchy().setRoundingParams(roundingParams);
    }

    @Override
    public void setData(HashMap<String, Object> data) {
        super.setData(data);
        Utils.flattenAttributes(data);
        // mData is the caller's map object itself, so the articleState added next also appears in
        // the caller's map.
        mData = data;
        mData.put("articleState", Library.stateManager.getArticleState(mData));

        mVideoDownloadView.setContent(mData);

        // BANNER artwork is tried first, then SCREENSHOT; the first non-null URL wins, and if both
        // are null the thumbnail is given null.
        String[] artworkPriorities = new String[]{"BANNER", "SCREENSHOT"};
        String artworkUrl = null;
        for (String aid : artworkPriorities) {
            artworkUrl = ArticleHelper.getArtworkUrl(data, aid, 1.7F, 2.1F, 768);
            if (artworkUrl != null) {
                break;
            }
        }
        mThumbnail.setContent(artworkUrl);

        if ("VIDEOCOLLECTION".equals(data.get("contentType"))) {
            mVideoDownloadView.setVisibility(View.GONE);
            // Collections hide the download action and show an episode count when they give an
            // entryCount; it must be a numeric String here. The plural resolves to a localization
            // key, which is translated and then formatted with the count.
            if (data.get("entryCount") != null) {
                String stringAttribute = getResources().getQuantityString(R.plurals.episodes_number_label, Integer.valueOf((String) data.get("entryCount")));

                stringAttribute = String.format(LocalizationManager.getInstance().getTranslatedStringByName(stringAttribute), String.valueOf(data.get("entryCount")));
                mVideoDurationTextView.setContent(stringAttribute);
            }
        } else if (data.containsKey("duration")) {
            // String.valueOf followed by Long.valueOf accepts the duration as a number or as text,
            // for example 125 or "125", but only if it is an integer.
            mVideoDurationTextView.setContent(Utils.formatDuration(Long.valueOf(String.valueOf(data.get("duration")))));
        }

        // The toggle's first state comes from the favourites manager, and a new listener carrying
        // the current map is set on every bind.
        mFavourite.setChecked(Library.favouriteManager.isFavourite(data.get("id")));
        mFavourite.setOnClickListener(new VideoClickListener(this, data, 1));

        // Looks up app.badge.<badgeText>, for example app.badge.NEW; when the result is empty or
        // still begins with app.badge, the raw badgeText is shown instead.
        if (data.containsKey("badgeText")) {
            String badgeText = LocalizationManager.getInstance().getTranslatedStringByName(String.format("%s.%s", "app.badge", data.get("badgeText")));
            if (TextUtils.isEmpty(badgeText) || badgeText.startsWith("app.badge")) {
                badgeText = (String) data.get("badgeText");
            }
            mBadge.setText(badgeText);
            mBadge.setVisibility(View.VISIBLE);
        } else {
            mBadge.setVisibility(View.GONE);
        }
    }

    public RenderableCellGridVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableCellGridVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
