package com.quaravex.nitro.templates.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.codec.CodecHelper;

/**
 * A linear manager with adjustable extra layout space. It also survives index errors during
 * layout.
 */
public class NitroLinearLayoutManager extends LinearLayoutManager implements ExtraSpacedLayoutManager {
    private int extraSpace = 0;

    public NitroLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public NitroLinearLayoutManager(Context context) {
        super(context);
    }

    public NitroLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException from the layout pass is logged and not rethrown, so the app
        // keeps running. That pass ends early and can leave children only partly laid out.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            CodecHelper.logErrorWithThrowable("meet a IOOBE in RecyclerView", e);
        }
    }

    /**
     * Returns the configured extra space, or the default while scrolling to a target position.
     */
    @Override
    public int getExtraLayoutSpace(RecyclerView.State state) {
        // use the default while scrolling to a target position
        if (state.getTargetScrollPosition() != RecyclerView.NO_POSITION) {
            return super.getExtraLayoutSpace(state);
        }

        // This applies when no scroll target is pending.
        return extraSpace;
    }

    /**
     * Returns the size of the extra space.
     */
    @Override
    public int getExtraSpace() {
        return extraSpace;
    }

    /**
     * Sets the size of the extra space; negative values become 0.
     */
    @Override
    public void setExtraSpace(int  extraSpace) {
        // Clamping keeps getExtraLayoutSpace from returning a negative size.
        if (extraSpace < 0) {
            this.extraSpace = 0;
        } else {
            this.extraSpace = extraSpace;
        }
    }
}
