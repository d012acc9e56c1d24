package com.quaravex.nitro.templates.interfaces;

/**
 * A view that can hold the focus of the screen (the auto-playing video cell, for example).
 * Containers hand the focus to one Focusable child at a time.
 */
public interface Focusable {

    /**
     * Whether this view takes part in focus handling at all.
     */
    boolean isFocusHandlingEnabled();

    void setFocusHandlingEnabled(boolean enabled);

    /**
     * Called when this view receives the focus.
     */
    void onCapturedFocus();

    /**
     * Called when this view loses the focus.
     */
    void onLostFocus();
}
