/*
 * Static helpers for positioning tutorial bubbles and for showing the tutorial dialog on the
 * current RenderableActivity. Any existing dialog is replaced, and adding the new one is gated by
 * a static flag set from EnableTutorialEvent.
 */
package com.quaravex.nitro.tutorial;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.templates.RenderableActivity;

class UiUtils {
    private static final String FRAGMENT_TAG_TUTORIALS_DIALOG = "tutorialDialog";
    /**
     * Starts false, so no dialog is added until an EnableTutorialEvent enables it.
     */
    private static boolean enableTutorial = false;

    private static void ensureTutorialDialogDismissed() {
        TutorialDialogFragment tutorialDialog = getTutorialDialog();
        if (tutorialDialog != null) {
            tutorialDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Window coordinates of the view's centre, shifted up by the status bar height. For example, a
     * 200×80 view at (100, 400) with a 24px status bar gives (200, 416).
     */
    public static Point getCenterPositionOfView(View view, Context context) {
        int[] locationOnScreen = new int[2];
        view.getLocationInWindow(locationOnScreen);
        return new Point(((view.getMeasuredWidth() / 2) + locationOnScreen[0]), ((view.getMeasuredHeight() / 2) - getStatusBarHeight(context) + locationOnScreen[1]));
    }

    /**
     * Returns 0 for a null context or when the platform has no status_bar_height dimension.
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) return 0;
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private static TutorialDialogFragment getTutorialDialog() {
        RenderableActivity mActivity = NitroApplication.getCurrentRenderableActivity();
        if (mActivity == null) {
            return null;
        }
        return (TutorialDialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_TUTORIALS_DIALOG);
    }

    public static void setEnableTutorial(boolean enabled) {
        UiUtils.enableTutorial = enabled;
    }

    /**
     * The old dialog is dismissed even when the conditions below stop the new one from being
     * added. The tag lets getTutorialDialog find the new dialog later.
     */
    public static void showTutorialDialog(TutorialEvent tutorialEvent) {
        RenderableActivity mActivity = NitroApplication.getCurrentRenderableActivity();
        if (mActivity == null) {
            return;
        }

        ensureTutorialDialogDismissed();
        TutorialDialogFragment dialog = TutorialDialogFragment.newInstance(tutorialEvent.getTutorialsToShow());

        // Added only when the activity has a tutorial overlay, its scroll status is 0 and
        // tutorials are enabled.
        if (mActivity.hasTutorialOverlay() && mActivity.getCurrentScrollViewStatus() == 0 && enableTutorial) {
            FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(dialog, FRAGMENT_TAG_TUTORIALS_DIALOG);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public UiUtils() {
    }
}
