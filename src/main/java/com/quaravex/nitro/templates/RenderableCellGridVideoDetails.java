/*
 * Binds a video entry to a card that shows a thumbnail, a title and a duration or episode-count
 * label, and opens the entry's clickUrl when the card is tapped. onFinishInflate finds the views
 * and rounds all thumbnail corners by a radius taken from resources. setData then fills the views
 * from the attribute map and installs the click listener.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.generic.RoundingParams;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.managers.GridDetailsClickListener;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.tools.Utils;

import com.quaravex.gamesshop.managers.ArticleHelper;

import de.o2.android.app.games.R;

import java.util.HashMap;

public class RenderableCellGridVideoDetails extends RenderableCellConstraintLayout {
    DynamicImageView mThumbnail;
    DynamicTextView mVideoDurationTextView,mVideoTitleTextView;

    public RenderableCellGridVideoDetails(Context context) {
        super(context);
    }

    private void init() {
    }

    /**
     * Static entry point that lets code outside the class route a card tap to the private handler.
     */
    public static void handleItemClick(RenderableCellGridVideoDetails renderableCellGridVideoDetails, HashMap data, View view) {
        renderableCellGridVideoDetails.onItemClick(data, view);
    }

    private void onItemClick(HashMap data, View view) {
        // Cards without a clickUrl ignore taps; handleClickUrl receives the key name and the whole
        // map, not the URL itself.
        if (data.containsKey("clickUrl"))
            Library.handleClickUrl(this.getContext(),this, "clickUrl", data);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mThumbnail = (DynamicImageView) findViewById(R.id.videoThumbnail);
        mVideoDurationTextView = (DynamicTextView) findViewById(R.id.videoDurationTextView);
        mVideoTitleTextView = (DynamicTextView) findViewById(R.id.videoTitleTextView);

        // The radius is an integer resource read as dp and converted to pixels, then applied to
        // all four corners.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(Utils.dpToPx(getContext().getResources().getInteger(R.integer.video_recommendations_card_radius)));
        mThumbnail.getHierarchy().setRoundingParams(roundingParams);
    }

    @Override
    public void setData(HashMap<String, Object> data) {
        super.setData(data);

        // BANNER artwork is tried first, then SCREENSHOT; if neither gives a URL the thumbnail is
        // given null.
        String[] artworkPriorities = new String[]{"BANNER", "SCREENSHOT"};
        String artworkUrl = null;
        for (String aid : artworkPriorities) {
            artworkUrl = ArticleHelper.getArtworkUrl(data, aid, 1.7F, 2.1F, 768);
            if (artworkUrl != null) {
                break;
            }
        }
        mThumbnail.setContent(artworkUrl);


        // entryCount must be a numeric String here, because it is cast to String and parsed to
        // pick the plural form before being formatted in.
        if ("VIDEOCOLLECTION".equals(data.get("contentType")) && data.containsKey("entryCount")) {
            String stringAttribute = getResources().getQuantityString(R.plurals.episodes_number_label, Integer.valueOf((String) data.get("entryCount")));

            stringAttribute = String.format(LocalizationManager.getInstance().getTranslatedStringByName(stringAttribute), String.valueOf(data.get("entryCount")));
            mVideoDurationTextView.setContent(stringAttribute);
        } else if (data.containsKey("duration")) {
            mVideoDurationTextView.setContent(Utils.formatDuration(Long.valueOf(String.valueOf(data.get("duration")))));
            // Full-length videos still get the duration text, but the label is hidden.
            if ("FULL_LENGTH_VIDEO".equals(data.get("contentType"))){
                mVideoDurationTextView.setVisibility(GONE);
            }
        }
        // String.valueOf turns a missing title into the text "null".
        mVideoTitleTextView.setContent(String.valueOf(data.get("title")));
        // The whole card is clickable, and a new listener carrying the current map is set on every
        // bind.
        setOnClickListener(new GridDetailsClickListener(this,data, 1));
    }

    public RenderableCellGridVideoDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableCellGridVideoDetails(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
