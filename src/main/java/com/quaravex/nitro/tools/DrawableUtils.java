/*
 * Builds linear GradientDrawable objects from two or three colours and an angle in degrees. The
 * string overload parses each colour with Color.parseColor and passes the results to the int
 * overload, which builds the colour array and turns the angle into one of the platform's gradient
 * orientations.
 */
package com.quaravex.nitro.tools;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class DrawableUtils {

    public static final DrawableUtils INSTANCE = new DrawableUtils();

    public static final Drawable createLinearGradientDrawable(int colorStart, Integer colorCenter, int colorEnd, int angle) {
        int[] colors;

        // A null centre gives a two-stop gradient; otherwise the stops are start, centre, end in
        // that order.
        if (null != colorCenter)
            colors = new int[]{colorStart, colorCenter, colorEnd};
        else
            colors = new int[]{colorStart, colorEnd};

        return new GradientDrawable(resolveGradientDrawableOrientation(angle), colors);
    }
    public static final Drawable createLinearGradientDrawable(String colorStart, String colorCenter, String colorEnd, int angle) {
        // Only colorCenter is checked for null here, so a centre that is absent stays null and the
        // int overload falls back to two stops.
        return createLinearGradientDrawable(
                Color.parseColor(colorStart),
                null != colorCenter ? Color.parseColor(colorCenter) : null,
                Color.parseColor(colorEnd),
                angle
                );
    }

    private static GradientDrawable.Orientation resolveGradientDrawableOrientation(int angle) {

        // Only the exact values 45, 90 and so on up to 315 are matched. Any other value, such as
        // 0, 30, 360 or a negative angle, falls through to LEFT_RIGHT. For example, 90 draws
        // bottom to top and 270 draws top to bottom.
        switch (angle) {
            case 45:
                return GradientDrawable.Orientation.BL_TR;
            case 90:
                return GradientDrawable.Orientation.BOTTOM_TOP;
            case 135:
                return GradientDrawable.Orientation.BR_TL;
            case 180:
                return GradientDrawable.Orientation.RIGHT_LEFT;
            case 225:
                return GradientDrawable.Orientation.TR_BL;
            case 270:
                return GradientDrawable.Orientation.TOP_BOTTOM;
            case 315:
                return GradientDrawable.Orientation.TL_BR;
            default:
                return GradientDrawable.Orientation.LEFT_RIGHT;
        }
    }

    private DrawableUtils() {
    }
}
