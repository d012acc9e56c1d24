/*
 * An image view that takes its content as an object: a web URL or Uri, a drawable resource name,
 * or a Drawable. It loads remote images through a Fresco controller. The shared listener can
 * resize the view to each loaded image and hides an optional progress bar. On failure it retries
 * once with stored alternative content. Scale type, failure image, progress bar and alternative
 * content must be set before setContent to affect that load, because setContent and the listener
 * read them. The remaining overrides pass string or int layout values on to ViewPropertyBinder.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quaravex.nitro.tools.Utils;

import com.quaravex.nitro.templates.helpers.ViewPropertyBinder;

import de.o2.android.app.games.R;

public class DynamicImageView extends SimpleDraweeView implements DynamicView {

    /**
     * Image URL
     */
    public static final String KEY_IMAGE_URL = "imageUrl";

    /**
     * Image HEIGHT
     */
    public static final String KEY_IMAGE_HEIGHT = "imageHeight";

    /**
     * Image WIDTH
     */
    public static final String KEY_IMAGE_WIDTH = "imageWidth";

    /**
     * if image url not found, then that url is used (if available)
     */
    public static final String KEY_ALTERNATIVE_IMAGE = "alternativeImage";

    /**
     * Begins with "http", so passing it to setContent takes the remote-load branch, not the
     * resource-name branch.
     */
    public static final String NO_CONTENT = "https://no_content";
    /**
     * The default failure resource for the {@link SimpleDraweeView}
     */
    private int failureRes = R.drawable.ic_image_placeholder;
    /**
     * listens for image loading events
     */
    protected ImageViewControllerListener mControllerListener = new ImageViewControllerListener();
    /**
     * Stays null until setScaleType finds a matching constant, and takes effect only on the next
     * setContent call.
     */
    protected ScalingUtils.ScaleType scaleType;
    /**
     * The listener only hides this bar, after a final image or a failure; nothing in this class
     * shows it.
     */
    protected ProgressBar progressBar;

    public DynamicImageView(Context context) {
        super(context);
    }

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setContent(Object content) {
        // Passes fitImage as false, so the view keeps its layout size whatever the image
        // dimensions are.
        setContent(content, false);
    }

    /**
     * Held by the listener and used only after a remote load fails, so it has no effect on
     * resource or Drawable content.
     */
    public void setAlternativeContent(Object alternativeContent) {
        mControllerListener.setAlternativeContent(alternativeContent);
    }

    public void setContent(Object content, boolean fitImage) {
        // Null or empty content hides the view, but the branches below still run. For null, both
        // instanceof tests fail and null casts to Drawable without error, so the image is cleared.
        boolean visibility = !"".equals(content) && content != null;
        setVisibility(Utils.toVisibility(visibility));
        // Reapplied on every call so that a resource chosen earlier with setFailureImage survives
        // hierarchy changes.
        getHierarchy().setFailureImage(failureRes, ScalingUtils.ScaleType.CENTER_CROP);
        mControllerListener.setFitImage(fitImage);
        // Only a scale type found by setScaleType is applied; otherwise the hierarchy keeps its
        // current one.
        if (scaleType != null)
            getHierarchy().setActualImageScaleType(scaleType);

        if ((content instanceof String && ((String) content).startsWith("http")) || content instanceof Uri) {
            DraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(content.toString())
                    .setControllerListener(mControllerListener)
                    .setOldController(getController()).build();
            setController(mDraweeController);
        } else if (content instanceof String) {
            setImageResource(Utils.getDrawableResourceId((String) content));
        } else {
            // drawable
            try {
                // Any other type, for example an Integer, throws ClassCastException here. The
                // catch then shows the fixed placeholder rather than failureRes.
                setImageDrawable((Drawable) content);
            } catch (Exception e) {
                setImageResource(R.drawable.ic_image_placeholder);
            }
        }
    }

    public void setPlaceHolderProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setScaleType(String scaleType) {
        // Returns before any lookup when there is no hierarchy or no name, leaving the stored
        // scale type unchanged.
        if (getHierarchy() == null) return;
        if (TextUtils.isEmpty(scaleType)) return;
        // The name is upper-cased and looked up as a static field of ScaleType, so "center_crop"
        // finds CENTER_CROP.
        ScalingUtils.ScaleType mScaleType = (ScalingUtils.ScaleType) Utils.getStaticFieldValue(ScalingUtils.ScaleType.class, scaleType.toUpperCase());
        if (mScaleType != null)
            this.scaleType = mScaleType;
    }

    public void setPlaceholderImage(int resId) {
        // Applied to the hierarchy at once and not stored, unlike the failure image.
        getHierarchy().setPlaceholderImage(resId, ScalingUtils.ScaleType.CENTER_CROP);
    }

    public void setFailureImage(int resId) {
        // Stored as well as applied, because setContent reapplies failureRes on each load.
        this.failureRes = resId;
        getHierarchy().setFailureImage(resId, ScalingUtils.ScaleType.CENTER_CROP);
    }

    public void updateImageViewSize(ImageInfo imageInfo) {
        if (imageInfo != null) {
            // getLayoutParams must be non-null here, so the view needs layout params before a
            // fitted image arrives.
            getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
            getLayoutParams().height = Utils.dpToPx(imageInfo.getHeight());
            // For a 300x150 image the height becomes dpToPx(150) and the aspect ratio is 2.0, so
            // the width follows from the height.
            setAspectRatio(((float) imageInfo.getWidth()) / imageInfo.getHeight());
        }
    }

    /**
     * Controller Listener that reacts to image loading results
     */
    public class ImageViewControllerListener extends BaseControllerListener<Object> {

        /**
         * if set, the view is resized to the loaded image
         */
        protected boolean mFitImage = false;
        /**
         * defines an alternative content that is set if the image could not be loaded
         */
        private Object mAlternativeContent = null;

        private void setAlternativeContent(Object alternativeContent) {
            this.mAlternativeContent = alternativeContent;
        }

        private void setFitImage(boolean imageFit) {
            this.mFitImage = imageFit;
        }

        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
            // The progress bar is hidden whether or not the view is fitted to the image.
            if (mFitImage) {
                // Fresco reports the size through ImageInfo, so the Object parameter is cast back
                // to read width and height.
                updateImageViewSize((ImageInfo) imageInfo);
            }
            if (progressBar != null) progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            // The fallback uses the one-argument overload, so fitting is off for the alternative
            // content. The alternative content is cleared before use, so it is tried only once.
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            if (mAlternativeContent != null) {
                Object alternativeContent = mAlternativeContent;
                mAlternativeContent = null;
                // Going back through setContent recomputes visibility, so an empty-string
                // alternative hides the view.
                setContent(alternativeContent);
            }
        }

        @Override
        public void onIntermediateImageSet(String id, Object imageInfo) {
            // Progressive loads can call this before onFinalImageSet, so a fitted view may be
            // resized more than once.
            if (mFitImage) {
                updateImageViewSize((ImageInfo) imageInfo);
            }
        }
    }

    @Override
    public final String getTranslatedStringById(int validation_alpha_only) {
        // Translation is handled by DynamicViewContent, with this view passed as the context
        // source.
        return DynamicViewContent.translateById(this, validation_alpha_only);
    }

    @Override
    public final void setWidth(String width) {
        // Width and height strings are parsed and applied by the binder, not by this class.
        ViewPropertyBinder.setWidth(this, width);
    }

    @Override
    public final void setHeight(String height) {
        ViewPropertyBinder.setHeight(this, height);
    }

    @Override
    public final void setBackgroundResourceName(String backgroundResourceName) {
        ViewPropertyBinder.setBackgroundDrawable(this, backgroundResourceName);
    }

    @Override
    public final void setGradientBackground(String backgroundHex) {
        ViewPropertyBinder.setGradientBackground(this, backgroundHex);
    }

    @Override
    public final void setElevation(String elevation) {
        ViewPropertyBinder.setElevation(this, elevation);
    }

    @Override
    public final void setBackgroundColor(String colorHex) {
        // Uses the binder's setBackgroundColor2 variant instead of the View method this overrides.
        ViewPropertyBinder.setBackgroundColor2(this, colorHex);
    }

    @Override
    public final void setDimenWidth(String dimenWidth) {
        // Dimen variants take a dimension resource name, handled by separate binder methods from
        // the plain width and height setters.
        ViewPropertyBinder.setWidthDimen(this, dimenWidth);
    }

    @Override
    public final void setDimenHeight(String dimenHeight) {
        ViewPropertyBinder.setHeightDimen(this, dimenHeight);
    }

    @Override
    public final void setAnimateLayoutChanges(String animate) {
        ViewPropertyBinder.setLayoutAnimate(this, animate);
    }

    @Override
    public final void setCoordinatorBehavior(String coordinatorBehavior) {
        ViewPropertyBinder.setBehavior(this, coordinatorBehavior);
    }

    @Override
    public final void setPadding(String padding) {
        ViewPropertyBinder.setPadding(this, padding);
    }

    @Override
    public final void setPaddingTop(String top) {
        ViewPropertyBinder.setPaddingTop(this, top);
    }

    @Override
    public final void setPaddingBottom(String bottom) {
        ViewPropertyBinder.setPaddingBottom(this, bottom);
    }

    @Override
    public final void setPaddingLeft(String left) {
        ViewPropertyBinder.setPaddingLeft(this, left);
    }

    @Override
    public final void setPaddingRight(String right) {
        ViewPropertyBinder.setPaddingRight(this, right);
    }

    @Override
    public final void setMarginTop(String top) {
        ViewPropertyBinder.setMarginTop(this, top);
    }

    @Override
    public final void setMarginRight(String right) {
        // A right margin is stored as an end margin, so under right-to-left layout it appears on
        // the left.
        ViewPropertyBinder.setMarginEnd2(this, right);
    }

    @Override
    public final void setMarginBottom(String bottom) {
        ViewPropertyBinder.setMarginBottom(this, bottom);
    }

    @Override
    public final void setMarginLeft(String left) {
        // A left margin likewise maps to a start margin.
        ViewPropertyBinder.setMarginStart2(this, left);
    }

    @Override
    public final void setCollapseMode(String collapseMode) {
        ViewPropertyBinder.setCollapseMode(this, collapseMode);
    }

    @Override
    public final void setScrollFlags(String scrollFlags) {
        // Scroll flags and collapse mode only matter when the parent layout reads them; the binder
        // applies both.
        ViewPropertyBinder.setAppBarScrollFlags(this, scrollFlags);
    }

    @Override
    public final void setDimenPaddingStart(String paddingStart) {
        ViewPropertyBinder.setPaddingStartDimen(this, paddingStart);
    }

    @Override
    public final void setDimenPaddingEnd(String paddingEnd) {
        ViewPropertyBinder.setPaddingEndDimen(this, paddingEnd);
    }

    /**
     * The int padding overloads go to separate binder methods from the String overloads of the
     * same name.
     */
    @Override
    public final void setPaddingLeft(int paddingLeft) {
        ViewPropertyBinder.setPaddingLeftDp(this, paddingLeft);
    }

    @Override
    public final void setPaddingTop(int paddingTop) {
        ViewPropertyBinder.setPaddingTopDp(this, paddingTop);
    }

    @Override
    public final void setPaddingRight(int paddingRight) {
        ViewPropertyBinder.setPaddingRightDp(this, paddingRight);
    }

    @Override
    public final void setPaddingBottom(int paddingBottom) {
        ViewPropertyBinder.setPaddingBottomDp(this, paddingBottom);
    }

    @Override
    public final void setPadding(int padding) {
        ViewPropertyBinder.setPaddingAll(this, padding);
    }
}
