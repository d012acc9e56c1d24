package com.quaravex.nitro.templates.recyclerview;

/**
 * A layout manager that lays out extra space (in px) beyond the visible area.
 */
public interface ExtraSpacedLayoutManager {
    int getExtraSpace();

    void setExtraSpace(int extraSpace);
}
