package com.quaravex.nitro.templates.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Sets how many pixels beyond the visible area are laid out ahead. 0, the default, adds none.
 */
public class NitroGridLayoutManager extends GridLayoutManager implements ExtraSpacedLayoutManager {
    private int extraSpace = 0;

    public NitroGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NitroGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public NitroGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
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

        // This applies to ordinary layout and scrolling, when no scroll target is pending.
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
