package com.quaravex.nitro.templates.interfaces;

/**
 * A Focusable that hands the focus on to one of its children. The default body of
 * onNewFocusCaptured is app.render.helpers.FocusHelper.onNewFocusCaptured.
 */
public interface FocusableContainer extends Focusable {

    /**
     * Makes the given child (or nobody, for null) the child in focus.
     */
    void onNewFocusCaptured(Focusable focusable);

    Focusable getCurrentViewInFocus();

    void setCurrentViewInFocus(Focusable focusable);

    boolean isInFocus();

    void setInFocus(boolean inFocus);
}
