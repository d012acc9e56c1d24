// STAND-IN for the text-appearance helper of the "Android Simple Tooltip" library (package name as the
// app uses it, ac.*), not served by any registry. Only the member TutorialDialogFragment calls.
package ac;

import android.widget.TextView;

import de.o2.android.app.games.R;

public final class TooltipCompat {
    private TooltipCompat() {
    }

    /** Gives the text view the tooltip's default text appearance (API 23+ form). */
    public static void setDefaultTextAppearance(TextView textView) {
        textView.setTextAppearance(R.style.simpletooltip_default);
    }
}
