/*
 * A card-shaped list cell that binds a data map to its image, title and subtitle views.
 * onFinishInflate looks up the three child views by id, so the null-checked setters do nothing
 * until inflation has finished. setData hands the whole map to ContainerTagUtils.setContentFromMap
 * and then passes the image view and the map to Utils.applyImageAvailability. The view info is
 * built on the first request and then reused.
 */
package com.quaravex.nitro.templates;

import com.quaravex.nitro.rendering.DynamicRenderer;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaravex.nitro.tools.TextHelper;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.HashMap;

public class RenderableCellCard extends RenderableCardView implements RenderableCell {

    private DynamicViewInfo mDynamicViewInfo;
    private ImageView mImageView = null;
    private DynamicTextView mTextViewTitle = null;
    private DynamicTextView mTextViewSubTitle = null;
    private DynamicRenderer mRenderDelegate = null;

    public RenderableCellCard(Context context) {
        super(context);
        _init();
    }

    public RenderableCellCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public RenderableCellCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    @Override
    public void _init() {

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mImageView = findViewById(R.id.image_view);
        mTextViewTitle = findViewById(R.id.text_view_title);
        mTextViewSubTitle = findViewById(R.id.text_view_subtitle);
    }

    @Override
    public void setData(HashMap<String, Object> data) {
        ContainerTagUtils.setContentFromMap(this, data);
        Utils.applyImageAvailability(mImageView, data);
    }

    /**
     * Built lazily from the context, with this view passed both as the view and as the cell; every
     * later call returns that same cached instance.
     */
    @Override
    public DynamicViewInfo getDynamicViewInfo() {
        if (mDynamicViewInfo == null) {
            mDynamicViewInfo = DynamicViewInfo.getViewInfo(getContext(), this, this);
        }
        return mDynamicViewInfo;
    }

    /**
     * A ratio in ConstraintLayout's dimensionRatio form, such as "16:9", is written into the
     * image's existing layout params only when they are ConstraintLayout params and the string is
     * non-empty; no layout request is made here.
     */
    public void setDimensionRatio(String ratio) {
        if (mImageView.getLayoutParams() instanceof ConstraintLayout.LayoutParams && !TextHelper.isEmptyOrNull(ratio)) {
            ((ConstraintLayout.LayoutParams) mImageView.getLayoutParams()).dimensionRatio = ratio;
        }
    }

    /**
     * GONE rather than INVISIBLE, so a disabled image takes no layout space.
     */
    public void setImageEnabled(boolean enabled) {
        if (mImageView != null) {
            mImageView.setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    public void setRenderDelegate(DynamicRenderer delegate) {
        mRenderDelegate = delegate;
    }

    public void setSubTitle(String title) {
        if (mTextViewSubTitle != null) {
            mTextViewSubTitle.setContent(title);
        }
    }

    public void setTitle(String title) {
        if (mTextViewTitle != null) {
            mTextViewTitle.setContent(title);
        }
    }
}
