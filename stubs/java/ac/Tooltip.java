// STAND-IN for the "Android Simple Tooltip" library (io.github.douglasjunior:android-simple-tooltip),
// under the package name the app's code uses (ac.*). No registry serves it to this build. Written from
// the one caller (TutorialDialogFragment): only the members it uses. A PopupWindow holding the content
// view and an arrow, placed next to the anchor view on the side the gravity names.
package ac;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A tooltip bubble anchored to a view. Build it from a {@link Builder}, show it with {@link ShowTooltipRunnable}. */
public class Tooltip {

    /** Tooltip settings. Colours of 0, sizes below 0 and arrowDirection 4 mean "not set". */
    public static class Builder {
        final Context context;
        public View anchorView;
        public CharSequence text;
        public int gravity = Gravity.BOTTOM;
        public int textColor;
        public int backgroundColor;
        public int arrowColor;
        public float arrowWidth;
        public float arrowHeight;
        public boolean animated;
        public boolean clickToDismiss;
        /** Largest width of a text content view in px; 0 for no limit. */
        public float maxWidth;
        public View contentView;
        /** Gap between anchor and tooltip, px. */
        public float margin = -1f;
        public float padding = -1f;
        /** Distance the tooltip moves to and fro when animated, px. */
        public float animationPadding = -1f;
        public long animationDuration;
        /** {@link ArrowDrawable#LEFT}, TOP, RIGHT, BOTTOM or {@link ArrowDrawable#AUTO}. */
        public int arrowDirection = ArrowDrawable.AUTO;
        public Drawable arrowDrawable;
        /** Offset of a dimming overlay; this stand-in draws no overlay. */
        public float overlayOffset = -1f;

        public Builder(Context context) {
            this.context = context;
        }
    }

    public boolean dismissed;
    public final PopupWindow popupWindow;
    /** Arrow plus content: the view the popup shows. */
    public final LinearLayout contentLayout;
    /** Root of the anchor's window: the popup is shown over it. */
    public final View rootView;
    /** Puts the popup next to the anchor once the content has its size. */
    public final ViewTreeObserver.OnGlobalLayoutListener locationLayoutListener;
    /** Dismisses the popup when the anchor is no longer on screen. */
    public final ViewTreeObserver.OnGlobalLayoutListener autoDismissLayoutListener;

    private final Builder mBuilder;
    private final ImageView mArrowView;
    private ObjectAnimator mAnimator;

    public Tooltip(Builder builder) {
        mBuilder = builder;
        rootView = builder.anchorView.getRootView();
        View content = builder.contentView;
        if (content instanceof TextView) {
            TextView textView = (TextView) content;
            textView.setText(builder.text);
            if (builder.maxWidth > 0f) {
                textView.setMaxWidth((int) builder.maxWidth);
            }
        }
        int pad = (int) Math.max(builder.padding, 0f);
        content.setPadding(pad, pad, pad, pad);
        if (builder.clickToDismiss) {
            content.setOnClickListener(v -> dismiss());
        }

        int direction = builder.arrowDirection;
        boolean horizontal = direction == ArrowDrawable.LEFT || direction == ArrowDrawable.RIGHT;
        mArrowView = new ImageView(builder.context);
        mArrowView.setImageDrawable(builder.arrowDrawable);
        mArrowView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The arrow's width runs along the tooltip's edge, its height points away from it.
        int arrowAlong = (int) builder.arrowWidth;
        int arrowOut = (int) builder.arrowHeight;
        LinearLayout.LayoutParams arrowParams = horizontal
                ? new LinearLayout.LayoutParams(arrowOut, arrowAlong)
                : new LinearLayout.LayoutParams(arrowAlong, arrowOut);
        arrowParams.gravity = Gravity.CENTER;

        contentLayout = new LinearLayout(builder.context);
        contentLayout.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.CENTER;
        // The arrow sits on the side facing the anchor.
        if (direction == ArrowDrawable.LEFT || direction == ArrowDrawable.TOP) {
            contentLayout.addView(mArrowView, arrowParams);
            contentLayout.addView(content, contentParams);
        } else {
            contentLayout.addView(content, contentParams);
            contentLayout.addView(mArrowView, arrowParams);
        }
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        popupWindow = new PopupWindow(builder.context);
        popupWindow.setContentView(contentLayout);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(this::onPopupDismissed);

        locationLayoutListener = this::placeNextToAnchor;
        autoDismissLayoutListener = () -> {
            if (!dismissed && !mBuilder.anchorView.isShown()) {
                dismiss();
            }
        };
    }

    /** Dismisses the popup; a dismissed tooltip is not shown again. */
    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        popupWindow.dismiss();
    }

    private void onPopupDismissed() {
        dismissed = true;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        ViewTreeObserver observer = contentLayout.getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(locationLayoutListener);
        observer.removeOnGlobalLayoutListener(autoDismissLayoutListener);
    }

    private void placeNextToAnchor() {
        if (dismissed || !popupWindow.isShowing()) {
            return;
        }
        View anchor = mBuilder.anchorView;
        // Positions are taken in the anchor's window, the window the popup is shown over.
        int[] anchorLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        int width = contentLayout.getWidth();
        int height = contentLayout.getHeight();
        int margin = (int) Math.max(mBuilder.margin, 0f);
        int anchorCenterX = anchorLocation[0] + anchor.getWidth() / 2;
        int anchorCenterY = anchorLocation[1] + anchor.getHeight() / 2;

        int x;
        int y;
        switch (mBuilder.gravity) {
            case Gravity.START:
            case Gravity.LEFT:
                x = anchorLocation[0] - width - margin;
                y = anchorCenterY - height / 2;
                break;
            case Gravity.END:
            case Gravity.RIGHT:
                x = anchorLocation[0] + anchor.getWidth() + margin;
                y = anchorCenterY - height / 2;
                break;
            case Gravity.TOP:
                x = anchorCenterX - width / 2;
                y = anchorLocation[1] - height - margin;
                break;
            case Gravity.CENTER:
                x = anchorCenterX - width / 2;
                y = anchorCenterY - height / 2;
                break;
            default: // BOTTOM
                x = anchorCenterX - width / 2;
                y = anchorLocation[1] + anchor.getHeight() + margin;
                break;
        }
        // Keep the bubble inside the root view, and slide the arrow so it still points at the anchor.
        x = Math.max(0, Math.min(x, rootView.getWidth() - width));
        y = Math.max(0, Math.min(y, rootView.getHeight() - height));
        boolean horizontal = contentLayout.getOrientation() == LinearLayout.HORIZONTAL;
        LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) mArrowView.getLayoutParams();
        int arrowOffset = horizontal
                ? anchorCenterY - (y + height / 2)
                : anchorCenterX - (x + width / 2);
        // Moving the arrow re-lays the content out; only do it when the offset changes.
        int wanted = 2 * arrowOffset;
        int current = horizontal ? arrowParams.topMargin - arrowParams.bottomMargin
                : arrowParams.leftMargin - arrowParams.rightMargin;
        if (current != wanted) {
            if (horizontal) {
                arrowParams.topMargin = Math.max(wanted, 0);
                arrowParams.bottomMargin = Math.max(-wanted, 0);
            } else {
                arrowParams.leftMargin = Math.max(wanted, 0);
                arrowParams.rightMargin = Math.max(-wanted, 0);
            }
            mArrowView.setLayoutParams(arrowParams);
        }
        popupWindow.update(x, y, -1, -1);

        if (mBuilder.animated && mAnimator == null) {
            float distance = Math.max(mBuilder.animationPadding, 0f);
            boolean vertical = mBuilder.gravity == Gravity.TOP || mBuilder.gravity == Gravity.BOTTOM;
            mAnimator = ObjectAnimator.ofFloat(contentLayout, vertical ? "translationY" : "translationX",
                    -distance, distance);
            mAnimator.setDuration(mBuilder.animationDuration);
            mAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.start();
        }
    }
}
