package com.quaravex.nitro.tutorial;

/**
 * Turns showing the tutorial dialog on or off (see UiUtils.setEnableTutorial).
 */
public class EnableTutorialEvent {
    private final boolean enabled;

    public EnableTutorialEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
