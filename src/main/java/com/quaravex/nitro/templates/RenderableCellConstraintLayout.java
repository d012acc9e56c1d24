/*
 * Base cell on a ConstraintLayout that binds a data map to an image, title and subtitle and offers
 * setters that style them. onFinishInflate resolves the three child views by id, and the
 * null-checked setters do nothing until then. setData passes the map to
 * ContainerTagUtils.setContentFromMap and then to Utils.applyImageAvailability. Subclasses call it
 * first, before binding their own views. The view info is created on the first request and cached.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.tools.TextHelper;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.HashMap;

public class RenderableCellConstraintLayout extends RenderableConstraintLayout implements RenderableCell {

    protected static final String TRACKING_EVENT_CATEGORY = "trackingEventCategory";
    protected static final String TRACKING_EVENT_TITLE = "trackingEventTitle";

    private DynamicViewInfo mDynamicViewInfo;
    protected ImageView mImageView = null;
    protected DynamicTextView mTextViewTitle = null;
    protected DynamicTextView mTextViewSubTitle = null;
    private DynamicRenderer mRenderDelegate = null;

    public RenderableCellConstraintLayout(Context context) {
        super(context);
        _init();
    }

    public RenderableCellConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public RenderableCellConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    private void _init() {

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

    @Override
    public DynamicViewInfo getDynamicViewInfo() {
        if (mDynamicViewInfo == null) {
            mDynamicViewInfo = DynamicViewInfo.getViewInfo(getContext(), this, this);
        }
        return mDynamicViewInfo;
    }

    /**
     * Only the exact string "true" selects the bold font. The typeface is loaded from assets on
     * every call and is applied only to the title.
     */
    public void setBold(String bold) {
        boolean b = bold != null && bold.equals("true");
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), b ? "fonts/poppins_bold.ttf" : "fonts/poppins_regular.ttf");

        if (mTextViewTitle != null) {
            mTextViewTitle.setTypeface(tf);
        }
    }

    /**
     * Applied only for a non-empty ratio, such as "16:9", when the image has ConstraintLayout
     * params. The field is changed in place and no layout request is made.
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

    /**
     * The value is read as sp, so "16" gives 16sp; a null or non-numeric string makes
     * Float.parseFloat throw.
     */
    public void setTitleTextSize(String fontSize) {
        if (mTextViewTitle != null) {
            mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(fontSize));
        }
    }

    /**
     * The underline flag is only ever added, so "false" or null leaves an underline set earlier in
     * place.
     */
    public void setUnderlineEnabled(String underline) {
        if (underline != null && underline.equals("true")) {
            if (mTextViewTitle != null) {
                mTextViewTitle.setPaintFlags(mTextViewTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }
    }
}
