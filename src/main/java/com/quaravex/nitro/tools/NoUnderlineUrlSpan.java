/*
 * Link span that keeps URLSpan's link behavior but draws the text without an underline.
 */
package com.quaravex.nitro.tools;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * Url span with underline disabled.
 */

public final class NoUnderlineUrlSpan extends URLSpan {

    public NoUnderlineUrlSpan(String url) {
        super(url);
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after the superclass call so it overrides the underline that URLSpan turns on.
        ds.setUnderlineText(false);
    }
}
