package com.quaravex.nitro.tools;

import android.text.Spanned;

/**
 * Spanned text intermediate.
 */

public final class SpannedText {

    /**
     * Spanned text.
     */
    public final Spanned text;

    /**
     * Constructor.
     *
     * @param text - The spanned text.
     */
    public SpannedText(Spanned text) {
        // Keeps the reference as given, so later changes to a mutable Spanned show through.
        this.text = text;
    }
}
