package com.quaravex.nitro.templates;

/**
 * EventBus event posted when the logo in the action bar is clicked; the tab navigation then
 * selects its home tab.
 */
public class ActionBarLogoClickEvent {
}
