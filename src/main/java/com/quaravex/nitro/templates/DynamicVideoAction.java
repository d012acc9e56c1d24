/*
 * Shows one download control for an article at a time: a download button, a done mark, a delete
 * button or a progress block, all inside an inflated constraint layout. Taps on the download and
 * delete icons are forwarded as named click actions that carry the article map. setContent accepts
 * the article map itself or a wrapper holding it under "article", and updateView picks the control
 * from the article's state flags. While attached to a window the view listens on the event bus:
 * progress events update the bar and store the value, while state-change and "download_added"
 * events replace the article map and redraw without the delete-icon check. Event-driven redraws
 * only take effect after setContent has stored a map, because the handlers ignore events while it
 * is null.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.codec.CodecHelper;
import app.render.helpers.ViewAttributeApplier;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.download.FileDownloadingProgressEvent;
import com.quaravex.nitro.event.ArticleStateUpdateEvent;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.quaravex.nitro.ArticleState;

public class DynamicVideoAction extends FrameLayout implements DynamicView {
    /**
     * The article's key/value data, read here under id, articleState, drmTTM and localProvider. It
     * is null until setContent receives a map, and matching state events replace it as a whole.
     */
    private HashMap<String, Object> mArticleMap;
    /**
     * Read once in _init from a boolean resource. When true, a downloaded article counts as done
     * only if the current user's uuid is in the article's stored list.
     */
    private boolean mSupportMultipleUsers = false;

    AppCompatImageView mDownloadImageView;

    AppCompatImageView mDownloadDoneImageView;

    AppCompatImageView mDeleteImageView;

    ConstraintLayout mDownloadProgressLayout;

    ProgressBar mDownloadProgress;

    ProgressBar mDownloadPendingProgress;

    TextView mDownloadPercentText;

    public DynamicVideoAction(Context context) {
        super(context);
        _init(context);
    }

    public DynamicVideoAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(context);
    }

    public DynamicVideoAction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init(context);
    }

    public DynamicVideoAction(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _init(context);
    }

    /**
     * Inflates the layout attached to this frame, so its root ConstraintLayout becomes child 0,
     * which showView relies on. The views looked up here are used without null checks by the
     * listeners and by setEnabled, so they must exist in that layout.
     */
    private void _init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.video_action_view, this, true);
        this.mSupportMultipleUsers = Utils.getBoolResource("supportMultipleUsers", false);
        mDownloadImageView = findViewById(R.id.download_icon);
        mDownloadDoneImageView = findViewById(R.id.download_done_icon);
        mDeleteImageView = findViewById(R.id.delete_icon);
        mDownloadProgressLayout = findViewById(R.id.download_progress_layout);
        mDownloadProgress = findViewById(R.id.download_progress);
        mDownloadPendingProgress = findViewById(R.id.download_pending_progress);
        mDownloadPercentText = findViewById(R.id.download_percent_text);
        // Only the download and delete icons take taps; the done mark and the progress views have
        // no listener.
        mDownloadImageView.setOnClickListener(mActionButtonOnClickListener);
        mDeleteImageView.setOnClickListener(mDeleteButtonOnClickListener);
    }

    /**
     * Field initializers run after the super constructor and before _init, so these listeners
     * already exist when _init assigns them.
     */
    private OnClickListener mActionButtonOnClickListener = view -> onActionButtonClick(view);
    private OnClickListener mDeleteButtonOnClickListener = view -> onDeleteButtonClick(view);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered while attached so the main-thread progress and state subscribers below
        // reach this view.
        Utils.registerSubscriber(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach means a detached or reused view stops receiving events for an
        // article it may no longer show.
        Utils.unregisterSubscriber(this);
        super.onDetachedFromWindow();
    }

    @Override
    public final String getTranslatedStringById(int resId) {
        return DynamicViewContent.translateById(this, resId);
    }

    @Override
    public void setContent(Object data) {
        // Data that is not a map is only logged, and the view keeps its previous article and
        // control.
        if (data instanceof HashMap) {
            HashMap<String, Object> contentMap = (HashMap<String, Object>) data;
            // A wrapper with an "article" key is unwrapped; otherwise the map itself is the
            // article. For example, {"article": {...}} uses the inner map.
            if (contentMap.containsKey("article")) {
                mArticleMap = (HashMap<String, Object>) contentMap.get("article");
            }
            else {
                mArticleMap = contentMap;
            }
            // Passing true lets this first draw show the delete icon for articles from the
            // "downloads" provider; event-driven redraws pass false.
            updateView(true);
        }
        else {
            CodecHelper.logDebug(String.format("%s %s %s", getClass(), " content ", data == null ? "" : data.toString()));
        }
    }

    @Override
    public final void setBackgroundResourceName(String resourceName) { ViewAttributeApplier.setBackgroundDrawable(this, resourceName); }
    @Override
    public final void setDimenWidth(String resourceName) { ViewAttributeApplier.setWidthDimen(this, resourceName); }
    @Override
    public final void setDimenHeight(String resourceName) { ViewAttributeApplier.setHeightDimen(this, resourceName); }
    @Override
    public final void setDimenPaddingStart(String resourceName) { ViewAttributeApplier.setPaddingStartDimen(this, resourceName); }
    @Override
    public final void setDimenPaddingEnd(String resourceName) { ViewAttributeApplier.setPaddingEndDimen(this, resourceName); }
    @Override
    public final void setElevation(String value) { ViewAttributeApplier.setElevation(this, value); }
    @Override
    public final void setGradientBackground(String gradientAttributes) { ViewAttributeApplier.setGradientBackground(this, gradientAttributes); }
    @Override
    public final void setMarginLeft(String value) { ViewAttributeApplier.setMarginStart2(this, value);  }
    @Override
    public final void setPadding(String paddingString) { ViewAttributeApplier.setPadding(this, paddingString); }
    @Override
    public final void setPadding(int paddingDp) { ViewAttributeApplier.setPaddingAll(this, paddingDp); }
    @Override
    public final void setMarginTop(String value) { ViewAttributeApplier.setMarginTop(this, value);  }
    @Override
    public final void setMarginRight(String value) { ViewAttributeApplier.setMarginEnd2(this, value);  }
    @Override
    public final void setMarginBottom(String value) { ViewAttributeApplier.setMarginBottom(this, value); }
    @Override
    public final void setPaddingTop(String padding) { ViewAttributeApplier.setPaddingTop(this, padding);  }
    @Override
    public final void setPaddingTop(int paddingTopDp) { ViewAttributeApplier.setPaddingTopDp(this, paddingTopDp);  }
    @Override
    public final void setPaddingBottom(int paddingBottomDp) { ViewAttributeApplier.setPaddingBottomDp(this, paddingBottomDp); }
    @Override
    public final void setPaddingLeft(String padding) { ViewAttributeApplier.setPaddingLeft(this, padding);  }
    @Override
    public final void setPaddingLeft(int paddingDp) { ViewAttributeApplier.setPaddingLeftDp(this, paddingDp); }
    @Override
    public final void setPaddingRight(int paddingDp) { ViewAttributeApplier.setPaddingRightDp(this, paddingDp); }
    @Override
    public final void setHeight(String height) { ViewAttributeApplier.setHeight(this, height); }
    @Override
    public final void setPaddingRight(String padding) { ViewAttributeApplier.setPaddingRight(this, padding);  }
    @Override
    public final void setPaddingBottom(String padding) { ViewAttributeApplier.setPaddingBottom(this, padding);  }
    @Override
    public final void setScrollFlags(String scrollFlags) { ViewAttributeApplier.setAppBarScrollFlags(this, scrollFlags); }
    @Override
    public final void setBackgroundColor(String color) { ViewAttributeApplier.setBackgroundColor2(this, color); }
    @Override
    public final void setWidth(String width) { ViewAttributeApplier.setWidth(this, width); }
    @Override
    public final void setCoordinatorBehavior(String behavior) { ViewAttributeApplier.setBehavior(this, behavior); }
    @Override
    public final void setAnimateLayoutChanges(String animate) { ViewAttributeApplier.setLayoutAnimate(this, animate); }
    @Override
    public final void setCollapseMode(String collapseMode) { ViewAttributeApplier.setCollapseMode(this, collapseMode); }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabled state is forwarded only to the download icon, progress bar and percent text; the
        // delete icon and done mark keep their own state.
        super.setEnabled(enabled);
        mDownloadImageView.setEnabled(enabled);
        mDownloadProgress.setEnabled(enabled);
        mDownloadPercentText.setEnabled(enabled);
    }

    /**
     * Updates the view.
     * @param shouldCheckDownloads True - should deal with downloads
     *                             False - should not deal with downloads
     */
    private void updateView(boolean shouldCheckDownloads) {
        // The unboxing cast throws if articleState is missing or not an Integer. The value is a
        // set of flags tested with ArticleState.hasState.
        int articleState = (int)mArticleMap.get("articleState");
        // The resource defaults to true, so unless it is turned off, an article map without drmTTM
        // hides the whole view.
        if (Utils.getBoolResource("checkArticlesDrmTTM", true)) {
            // if the drmTTM field is missing should not show this article
            if (!mArticleMap.containsKey("drmTTM")) {
                setVisibility(GONE);
                return;
            }
        }
        // NOT_DOWNLOADED is tested before DOWNLOADED and DOWNLOADING, so a value with several of
        // these flags shows the first match. If none is set, nothing changes and the previous
        // control stays visible.
        if (ArticleState.hasState(articleState, ArticleState.NOT_DOWNLOADED)) {
            if (shouldShowDeleteIcon(shouldCheckDownloads))
                return;
            showView(mDownloadImageView);
        }
        else if (ArticleState.hasState(articleState, ArticleState.DOWNLOADED)) {
            if (shouldShowDeleteIcon(shouldCheckDownloads))
                return;
            // Example: a uuid list of "a,b" with current user "c" shows the download icon again
            // instead of the done mark.
            if (mSupportMultipleUsers && !isVideoDownloadedForCurrentUser()) {
                showView(mDownloadImageView);
            } else {
                showView(mDownloadDoneImageView);
            }
        }
        else if (ArticleState.hasState(articleState, ArticleState.DOWNLOADING)) {
            // Bar and text are reset to zero first, so a value left from an earlier article does
            // not show before stored progress or an event arrives.
            mDownloadProgress.setProgress(0);
            mDownloadPercentText.setText(String.format("%d %%", 0));
            // Each showView call hides every other direct child of the root layout, so a later
            // call in the branches below changes which of them stays visible.
            showView(mDownloadProgressLayout);
            // a pending download shows the pending progress
            if (ArticleState.hasState(articleState, ArticleState.DOWNLOAD_PENDING)) {
                showView(mDownloadPendingProgress);
            }
            else if (ArticleState.hasState(articleState, ArticleState.DOWNLOAD_STOPPED)) {
                if (shouldShowDeleteIcon(shouldCheckDownloads))
                    return;
                showView(mDownloadImageView);
            }
            else {
                // get the stored progress
                int progress = DataManager.getInstance().getArticleDownloadProgress(mArticleMap);
                if (progress > -1) {
                    mDownloadProgress.setProgress(progress);
                    mDownloadPercentText.setText(String.format("%d %%", progress));
                }
            }
        }
    }

    /**
     * Shows the delete icon and returns true only when the showDeleteIcon resource (default true)
     * allows it, the caller asked for download checks, and localProvider equals "downloads".
     * Callers return at once on true, so no state control replaces the delete icon.
     */
    private boolean shouldShowDeleteIcon(boolean shouldCheckDownloads) {
        if (Utils.getBoolResource("showDeleteIcon", true) && shouldCheckDownloads &&
                mArticleMap.containsKey("localProvider") &&
                mArticleMap.get("localProvider").equals("downloads")) {
            showView(mDeleteImageView);
            return true;
        }
        return false;
    }

    public void onDeleteButtonClick(View v) {
        // Sends "showDeletePopup" with this view and the current article map, which is still null
        // if no content was set.
        Library.dispatchClickWithDefaultKey(getContext(), "showDeletePopup", this, mArticleMap);
    }

    public void onActionButtonClick(View v) {
        Library.dispatchClickWithDefaultKey(getContext(), "videoActionButton", this, mArticleMap);
    }

    /**
     * Compares only direct children of the root at child 0 and hides every one that is not v. A
     * null view or missing root leaves everything unchanged. The frame itself is made visible
     * again, which undoes an earlier GONE from the drmTTM check.
     */
    private void showView(View v) {
        if (v == null) {
            return;
        }
        ConstraintLayout layout = (ConstraintLayout) getChildAt(0);
        if (layout == null) {
            return;
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (v.equals(layout.getChildAt(i))) {
                v.setVisibility(VISIBLE);
            } else {
                layout.getChildAt(i).setVisibility(GONE);
            }
        }
        setVisibility(VISIBLE);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressUpdated(final FileDownloadingProgressEvent event) {
        // check article id
        if (mArticleMap != null && mArticleMap.containsKey("id") && event != null && Long.valueOf((String)mArticleMap.get("id")).equals(Long.valueOf(event.getArticleId()))) {
            mDownloadProgress.setProgress(event.getProgress());
            mDownloadPercentText.setText(String.format("%d%%", event.getProgress()));
            // store download progress so updateView can show it later
            DataManager.getInstance().storeArticleDownloadProgress(mArticleMap, event.getProgress());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleStateUpdated(final ArticleStateUpdateEvent event) {
        // Ids are compared as their string forms, so a numeric id and a string id with the same
        // digits match.
        if (mArticleMap != null && event != null && String.valueOf(mArticleMap.get("id")).equals(String.valueOf(event.getArticleMap().get("id")))) {
            // The event's map replaces the local one, and the redraw passes false, so the delete
            // icon is not chosen.
            mArticleMap = event.getArticleMap();
            updateView(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleAddedToDownloads(NitroEvent event) {
        // NitroEvent also carries other event types; only "download_added" is handled here, and
        // its extra data is cast to the article map.
        if ("download_added".equals(event.getEventType())) {
            HashMap<String, Object> eventArticleMap = (HashMap<String, Object>)event.getExtraData();
            if (mArticleMap != null && String.valueOf(mArticleMap.get("id")).equals(String.valueOf(eventArticleMap.get("id")))) {
                mArticleMap = eventArticleMap;
                updateView(false);
            }
        }
    }

    private boolean isVideoDownloadedForCurrentUser() {
        // Fetches the article again from DataManager by id, splits its "uuid" field on commas, and
        // checks for the current user's uuid. A missing uuid field becomes the string "null",
        // which matches no normal uuid.
        List<String> usersUuidList = Arrays.asList(String.valueOf(DataManager.getInstance().getArticleById(String.valueOf(mArticleMap.get("id"))).get("uuid")).split(","));
        return usersUuidList.contains(NitroApplication.instance.getSettingsManager().userUuid.getValue());
    }
}
