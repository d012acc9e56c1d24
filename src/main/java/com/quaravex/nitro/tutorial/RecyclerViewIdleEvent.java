package com.quaravex.nitro.tutorial;

import java.util.List;

/**
 * Posted when a recycler view stops scrolling, with the renderables then visible in it.
 */
public class RecyclerViewIdleEvent {
    private final List<?> renderables;

    public RecyclerViewIdleEvent(List<?> renderables) {
        this.renderables = renderables;
    }

    public List<?> getRenderables() {
        return renderables;
    }
}
