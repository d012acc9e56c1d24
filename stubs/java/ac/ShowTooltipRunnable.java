// STAND-IN for part of the "Android Simple Tooltip" library (package name as the app uses it, ac.*),
// not served by any registry. Written from its one caller, TutorialDialogFragment.
package ac;

import android.view.Gravity;

/**
 * Posted to the tooltip's root view: shows the popup once the window is attached. The popup opens at
 * the root's far corner; the tooltip's location listener then moves it next to the anchor.
 */
public class ShowTooltipRunnable implements Runnable {
    private final Tooltip mTooltip;

    public ShowTooltipRunnable(Tooltip tooltip) {
        mTooltip = tooltip;
    }

    @Override
    public void run() {
        if (mTooltip.dismissed || !mTooltip.rootView.isShown()) {
            return;
        }
        mTooltip.popupWindow.showAtLocation(mTooltip.rootView, Gravity.NO_GRAVITY,
                mTooltip.rootView.getWidth(), mTooltip.rootView.getHeight());
    }
}
