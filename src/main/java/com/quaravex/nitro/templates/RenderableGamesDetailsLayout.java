/*
 * Subclass of RenderableConstraintLayout with no behaviour of its own. Each constructor chains to
 * the matching parent constructor and then calls a private, empty _init, so all rendering comes
 * from the parent.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;

public class RenderableGamesDetailsLayout extends RenderableConstraintLayout {

    public RenderableGamesDetailsLayout(Context context) {
        super(context);
        _init();
    }

    public RenderableGamesDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public RenderableGamesDetailsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _init();
    }

    private void _init() {
        // Nothing to do
    }
}
