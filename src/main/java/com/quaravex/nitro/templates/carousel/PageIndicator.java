package com.quaravex.nitro.templates.carousel;

import androidx.viewpager.widget.ViewPager;

/**
 * A page indicator bound to a (looping) view pager. In infinity mode it shows a fixed number of
 * pages counted from the minimum position.
 */
public interface PageIndicator {

    void setViewPager(ViewPager viewPager);

    /**
     * Moves the bound pager to the given position; the indicator follows.
     */
    void setCurrentItem(int position);

    void setInfinity(boolean infinity);

    void setInfinityPagesAmount(int amount);

    void setMinimumPosition(int position);

    int getMinimumPosition();

    enum IndicatorType {
        LINE(0), CIRCLE(1);

        public final int id;

        IndicatorType(int id) {
            this.id = id;
        }

        /**
         * An unknown id gives LINE.
         */
        public static IndicatorType fromId(int id) {
            for (IndicatorType type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return LINE;
        }
    }
}
