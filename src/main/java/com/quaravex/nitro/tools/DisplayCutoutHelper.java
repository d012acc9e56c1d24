/*
 * Lets a window's content extend into display cutouts along the screen's short edges.
 */
package com.quaravex.nitro.tools;

import android.view.WindowManager;

public final class DisplayCutoutHelper {

    public static void setShortEdgesCutoutMode(final WindowManager.LayoutParams localLayoutParams) {
        localLayoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
