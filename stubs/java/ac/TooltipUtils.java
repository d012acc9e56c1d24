// STAND-IN for the utility part of the "Android Simple Tooltip" library (package name as the app uses
// it, ac.*), not served by any registry. Only the members TutorialDialogFragment calls.
package ac;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public final class TooltipUtils {
    private TooltipUtils() {
    }

    /** Converts density-independent pixels to pixels for the device's screen. */
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /** The colour of a colour resource, for the context's theme. */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
