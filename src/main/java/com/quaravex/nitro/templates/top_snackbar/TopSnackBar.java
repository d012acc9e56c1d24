/*
 * Builds a top-of-screen bar from the inflated top_snackbar_layout and picks a parent by walking
 * up from the anchor view. Timing is left to TopSnackbarManager: show() only asks the manager. The
 * manager then calls mManagerCallback.show to add the view and slide it in, or dismiss to slide it
 * out and remove it. Each animation reports onShown or onDismissed back when it ends. The setters
 * return this, so they can be chained before show().
 */
package com.quaravex.nitro.templates.top_snackbar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.quaravex.nitro.templates.ClickDispatcher;

import de.o2.android.app.games.R;

/**
 * A snackbar shown at the top of the screen: a TopSnackbarLayout with a message and a close icon,
 * added to the nearest CoordinatorLayout or content frame above the anchor view. Showing and
 * timing go through TopSnackbarManager, so one bar is shown at a time.
 */
public final class TopSnackBar {
    /**
     * These durations, or a time in milliseconds, go to TopSnackbarManager.show unchanged; this
     * class never reads them.
     */
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private static final int DISMISS_EVENT_ACTION = 1;
    private static final int ANIMATION_DURATION = 250;

    private final ViewGroup mParent;
    private final TopSnackbarLayout mView;
    private int mDuration = LENGTH_LONG;

    /**
     * The manager tells bars apart by this object, which is why isShown and dismiss pass it in.
     */
    private final TopSnackbarManager.Callback mManagerCallback = new TopSnackbarManager.Callback() {
        @Override
        public void show() {
            showView();
        }

        @Override
        public void dismiss(int event) {
            hideView();
        }
    };

    private TopSnackBar(ViewGroup parent) {
        mParent = parent;
        // Inflated without attaching, so the view joins the parent only in showView.
        mView = (TopSnackbarLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.top_snackbar_layout, parent, false);
        // The close icon dismisses the bar.
        mView.getActionView().setOnClickListener(new ClickDispatcher(1, this, null));
    }

    /**
     * Uses the first CoordinatorLayout above the view, or else the outermost content frame.
     */
    public static TopSnackBar make(View view) {
        return new TopSnackBar(findSuitableParent(view));
    }

    private static ViewGroup findSuitableParent(View view) {
        // The first CoordinatorLayout wins, then the content frame. Any other FrameLayout on the
        // way becomes the fallback, and each later one overwrites it, so the outermost is kept.
        ViewGroup fallback = null;
        View current = view;
        while (current != null) {
            if (current instanceof CoordinatorLayout) {
                return (ViewGroup) current;
            }
            if (current instanceof FrameLayout) {
                if (current.getId() == android.R.id.content) {
                    return (ViewGroup) current;
                }
                fallback = (ViewGroup) current;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        // With no FrameLayout above the anchor, the root view is used.
        return fallback != null ? fallback : (ViewGroup) view.getRootView();
    }

    /**
     * Runs the action's own listener, if any, and then dismisses the bar.
     */
    public static void handleActionClick(TopSnackBar snackBar, View.OnClickListener listener, View view) {
        if (listener != null) {
            listener.onClick(view);
        }
        // The listener runs first, and the bar is dismissed even when the listener is null.
        snackBar.dismiss(DISMISS_EVENT_ACTION);
    }

    public TopSnackBar setText(CharSequence message) {
        mView.getMessageView().setText(message);
        return this;
    }

    public TopSnackBar setBackgroundColor(int color) {
        mView.setBackgroundColor(color);
        return this;
    }

    /**
     * LENGTH_INDEFINITE, LENGTH_SHORT, LENGTH_LONG or a time in milliseconds.
     */
    public TopSnackBar setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public TopSnackBar setActionDrawable(int drawableRes) {
        mView.getActionView().setImageResource(drawableRes);
        mView.getActionView().setVisibility(View.VISIBLE);
        return this;
    }

    public TopSnackBar setAction(View.OnClickListener listener) {
        // Replaces the constructor's click handler, which carried a null listener.
        mView.getActionView().setOnClickListener(new ClickDispatcher(1, this, listener));
        return this;
    }

    public View getView() {
        return mView;
    }

    public void show() {
        TopSnackbarManager.getInstance().show(mDuration, mManagerCallback);
    }

    public void dismiss() {
        dismiss(DISMISS_EVENT_ACTION);
    }

    private void dismiss(int event) {
        TopSnackbarManager.getInstance().dismiss(mManagerCallback, event);
    }

    public boolean isShown() {
        return TopSnackbarManager.getInstance().isCurrent(mManagerCallback);
    }

    private void showView() {
        // Lets a bar whose view is still attached be shown again, since addView rejects a child
        // that already has a parent.
        if (mView.getParent() == null) {
            mParent.addView(mView);
        }
        // Starts one view height above its resting place and slides down over 250 ms, while the
        // children animate in during the second half.
        mView.setTranslationY(-mView.getHeight());
        mView.animate().translationY(0f).setDuration(ANIMATION_DURATION)
                .withStartAction(() -> mView.animateChildrenIn(ANIMATION_DURATION / 2, ANIMATION_DURATION / 2))
                .withEndAction(() -> TopSnackbarManager.getInstance().onShown(mManagerCallback))
                .start();
    }

    private void hideView() {
        // Children animate out during the first half while the bar slides up. The manager hears
        // onDismissed before the view leaves its parent.
        mView.animateChildrenOut(0, ANIMATION_DURATION / 2);
        mView.animate().translationY(-mView.getHeight()).setDuration(ANIMATION_DURATION)
                .withEndAction(() -> {
                    TopSnackbarManager.getInstance().onDismissed(mManagerCallback);
                    ViewParent parent = mView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(mView);
                    }
                })
                .start();
    }
}
