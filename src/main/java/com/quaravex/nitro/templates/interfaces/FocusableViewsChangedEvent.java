package com.quaravex.nitro.templates.interfaces;

/**
 * EventBus event posted when views change their focus handling, so that containers collect their
 * focusable views again.
 */
public class FocusableViewsChangedEvent {
}
