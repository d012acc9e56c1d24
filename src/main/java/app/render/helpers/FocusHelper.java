package app.render.helpers;

import com.quaravex.nitro.templates.interfaces.Focusable;
import com.quaravex.nitro.templates.interfaces.FocusableContainer;

/**
 * Default body of FocusableContainer.onNewFocusCaptured.
 */
public final class FocusHelper {

    private FocusHelper() {
    }

    /**
     * Moves the focus of the container to the given child: the child in focus so far loses it,
     * the new one (if any) captures it. Capturing the child already in focus changes nothing.
     */
    public static void onNewFocusCaptured(FocusableContainer container, Focusable focusable) {
        Focusable current = container.getCurrentViewInFocus();
        if (current == focusable) {
            return;
        }
        if (current != null) {
            current.onLostFocus();
        }
        container.setCurrentViewInFocus(focusable);
        if (focusable != null) {
            focusable.onCapturedFocus();
        }
    }

    // The same body under the names the templates call it by.

    public static void onNewFocus(FocusableContainer container, Focusable focusable) {
        onNewFocusCaptured(container, focusable);
    }

    public static void handleNewFocus(FocusableContainer container, Focusable focusable) {
        onNewFocusCaptured(container, focusable);
    }

    public static void handleNewFocusCaptured(FocusableContainer container, Focusable focusable) {
        onNewFocusCaptured(container, focusable);
    }

    public static void handleFocusCaptured(FocusableContainer container, Focusable focusable) {
        onNewFocusCaptured(container, focusable);
    }

    public static void handleFocusChangeCapture(FocusableContainer container, Focusable focusable) {
        onNewFocusCaptured(container, focusable);
    }
}
