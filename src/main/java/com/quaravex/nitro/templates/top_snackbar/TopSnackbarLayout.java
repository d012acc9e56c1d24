/*
 * Custom LinearLayout for the top snackbar that inflates its own content in the constructor and
 * finds the message text view and close image in onFinishInflate, so the getters and fade helpers
 * can reach them. Attach, detach and layout events from the view system are each passed on to at
 * most one listener, so an owner can react when the bar enters or leaves the window or gets its
 * bounds. animateChildrenIn and animateChildrenOut fade the message, plus the close image while it
 * is visible, using the same delay and duration, and need onFinishInflate to have run because they
 * read both view fields directly.
 */
package com.quaravex.nitro.templates.top_snackbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravex.nitro.templates.DynamicTextView;

import de.o2.android.app.games.R;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

public class TopSnackbarLayout extends LinearLayout {
    /**
     * Close image found by id in onFinishInflate; the fade helpers change it only while it is
     * VISIBLE.
     */
    private ImageView mActionView;
    /**
     * Message view, kept as DynamicTextView but exposed by getMessageView as a plain TextView.
     */
    private DynamicTextView mMessageView;
    /**
     * Single listener slot: each setter call replaces the previous listener, and null stops
     * forwarding.
     */
    private TopSnackbarLayout.OnAttachStateChangeListener mOnAttachStateChangeListener;
    private TopSnackbarLayout.OnLayoutChangeListener mOnLayoutChangeListener;

    /**
     * Alpha is reset to 0 before the animation starts, so the fade begins from fully transparent
     * even if a previous animation stopped partway. The ints are widened to long for the animator.
     * Example: delay 70 and duration 180 make the views fade in between 70 ms and 250 ms after the
     * call.
     */
    public void animateChildrenIn(int delay, int duration) {
        this.mMessageView.setAlpha(0.0f);
        ViewPropertyAnimatorCompat animate = ViewCompat.animate(this.mMessageView);
        animate.alpha(1.0f);
        long durationMs = duration;
        animate.setDuration(durationMs);
        long startDelay = delay;
        animate.setStartDelay(startDelay);
        animate.start();
        // A hidden close image keeps its current alpha and gets no animation.
        if (this.mActionView.getVisibility() == View.VISIBLE) {
            this.mActionView.setAlpha(0.0f);
            ViewPropertyAnimatorCompat animate2 = ViewCompat.animate(this.mActionView);
            animate2.alpha(1.0f);
            animate2.setDuration(durationMs);
            animate2.setStartDelay(startDelay);
            animate2.start();
        }
    }

    /**
     * Mirror of animateChildrenIn: alpha is forced to 1 first, so the fade to 0 always covers the
     * full range over the given duration.
     */
    public void animateChildrenOut(int delay, int duration) {
        this.mMessageView.setAlpha(1.0f);
        ViewPropertyAnimatorCompat animate = ViewCompat.animate(this.mMessageView);
        animate.alpha(0.0f);
        long durationMs = duration;
        animate.setDuration(durationMs);
        long startDelay = delay;
        animate.setStartDelay(startDelay);
        animate.start();
        if (this.mActionView.getVisibility() == View.VISIBLE) {
            this.mActionView.setAlpha(1.0f);
            ViewPropertyAnimatorCompat animate2 = ViewCompat.animate(this.mActionView);
            animate2.alpha(0.0f);
            animate2.setDuration(durationMs);
            animate2.setStartDelay(startDelay);
            animate2.start();
        }
    }

    public ImageView getActionView() {
        return this.mActionView;
    }

    public TextView getMessageView() {
        return this.mMessageView;
    }

    @Override
    public void onAttachedToWindow() {
        // super runs first, so the view is already attached when the listener is called with this
        // layout.
        super.onAttachedToWindow();
        TopSnackbarLayout.OnAttachStateChangeListener onAttachStateChangeListener = this.mOnAttachStateChangeListener;
        if (onAttachStateChangeListener != null) {
            onAttachStateChangeListener.onViewAttachedToWindow(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TopSnackbarLayout.OnAttachStateChangeListener onAttachStateChangeListener = this.mOnAttachStateChangeListener;
        if (onAttachStateChangeListener != null) {
            onAttachStateChangeListener.onViewDetachedFromWindow(this);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must exist in the inflated content. A missing one leaves its field null, and
        // the animate methods then fail on it.
        this.mMessageView = (DynamicTextView) findViewById(R.id.topSnackbarTextView);
        this.mActionView = (ImageView) findViewById(R.id.topSnackbarCloseImage);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super positions the children before the listener sees the bounds. The changed flag is
        // not passed on, so the listener runs on every layout pass, including passes where the
        // size did not change.
        super.onLayout(changed, left, top, right, bottom);
        TopSnackbarLayout.OnLayoutChangeListener onLayoutChangeListener = this.mOnLayoutChangeListener;
        if (onLayoutChangeListener != null) {
            onLayoutChangeListener.onLayoutChange(this, left, top, right, bottom);
        }
    }

    public void setOnAttachStateChangeListener(TopSnackbarLayout.OnAttachStateChangeListener onAttachStateChangeListener) {
        this.mOnAttachStateChangeListener = onAttachStateChangeListener;
    }

    public void setOnLayoutChangeListener(TopSnackbarLayout.OnLayoutChangeListener onLayoutChangeListener) {
        this.mOnLayoutChangeListener = onLayoutChangeListener;
    }

    public TopSnackbarLayout(Context context) {
        this(context, null);
    }

    public TopSnackbarLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The attributes come from Material's SnackbarLayout styleable and must be recycled before the constructor
        // returns.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.SnackbarLayout);
        // index of the elevation attribute
        if (obtainStyledAttributes.hasValue(6)) {
            // The dimension is read as whole pixels and converted to float for setElevation.
            float dimensionPixelSize = obtainStyledAttributes.getDimensionPixelSize(6, 0);
            ViewCompat.setElevation(this, dimensionPixelSize);
        }
        obtainStyledAttributes.recycle();
        // A clickable view consumes the touches it receives, so taps on the bar do not reach views
        // underneath it.
        setClickable(true);
        // The content is inflated with this layout as its parent and attached, so the message and
        // close views become its own children.
        LayoutInflater.from(context).inflate(R.layout.top_snackbar_layout_include, this);
        ViewCompat.setImportantForAccessibility(this, 1);
    }

    /**
     * Attach and detach callbacks for this layout; each receives this layout as the view.
     */
    public interface OnAttachStateChangeListener {
        void onViewAttachedToWindow(View view);

        void onViewDetachedFromWindow(View view);
    }

    /**
     * Receives this layout's new bounds from onLayout.
     */
    public interface OnLayoutChangeListener {
        void onLayoutChange(View view, int left, int top, int right, int bottom);
    }
}
