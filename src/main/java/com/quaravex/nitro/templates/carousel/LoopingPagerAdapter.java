package com.quaravex.nitro.templates.carousel;

/**
 * A pager adapter that shows more pages than it has data items; getRealCount is the item count.
 */
interface LoopingPagerAdapter {
    int getRealCount();
}
