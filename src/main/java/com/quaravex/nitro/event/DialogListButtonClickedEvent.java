/*
 * Immutable value holding the action, the target popup key and the button behind it, each exposed
 * through a getter.
 */
package com.quaravex.nitro.event;

/** Posted on the EventBus to act on the NitroDialog whose popup key is given (empty key: any dialog). */
public class DialogListButtonClickedEvent {

    public enum Action {
        ACTION_SUCCESS,
        CHECK_FOOTER_AND_DISMISS,
        DISMISS,
        CANCEL
    }

    /**
     * NONE is the value for events not tied to a positive or negative button.
     */
    public enum ButtonType {
        POSITIVE,
        NEGATIVE,
        NONE
    }

    private final Action action;
    private final String popupKey;
    private final ButtonType buttonType;

    /**
     * Events built with this constructor report ButtonType.NONE from getButtonType.
     */
    public DialogListButtonClickedEvent(Action action, String popupKey) {
        this(action, popupKey, ButtonType.NONE);
    }

    public DialogListButtonClickedEvent(Action action, String popupKey, ButtonType buttonType) {
        this.action = action;
        this.popupKey = popupKey;
        this.buttonType = buttonType;
    }

    public Action getAction() {
        return action;
    }

    public String getPopupKey() {
        return popupKey;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }
}
