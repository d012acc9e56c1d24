/*
 * A CoordinatorLayout behavior keeps scrolling content clear of the subscription promo bar. It
 * adds bottom space equal to the bar's height while the bar should show and removes that space
 * when it should not.
 */
package com.quaravex.gamesshop.templates.coordinatorbehavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView

import com.quaravex.nitro.templates.RenderableRecyclerView
import com.quaravex.nitro.templates.RenderableSubscriptionPromoBar

class PromoBarBottomPaddingBehavior : CoordinatorLayout.Behavior<View> {

    constructor() : super()
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Only a RenderableSubscriptionPromoBar sibling triggers onDependentViewChanged for this
     * child.
     */
    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return when (dependency) {
            is RenderableSubscriptionPromoBar -> {
                true
            }
            else -> false
        }
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        val height = dependency.height
        when (child) {
            is RenderableRecyclerView -> {
                if ((dependency as RenderableSubscriptionPromoBar).shouldShowPromoBar) {
                    child.addLastItemDecoration(height)
                } else {
                    child.removeLastItemDecoration()
                }
                child.changeLastItemDecorationHeight(height)
            }
            is NestedScrollView -> {
                // For a NestedScrollView, its last direct child is padded. For example, a 120 px
                // bar that should show gives paddingBottom 120, and a hidden bar gives 0.
                val child = child.getChildAt(child.childCount - 1)
                if ((dependency as RenderableSubscriptionPromoBar).shouldShowPromoBar) {
                    // setPadding is called only when the value differs, so an unchanged bar does
                    // not request a new layout.
                    if (child.paddingBottom != height) {
                        child.setPadding(child.paddingLeft, child.paddingTop,
                                child.paddingRight, height)
                    }
                } else {
                    if (child.paddingBottom != 0) {
                        child.setPadding(child.paddingLeft, child.paddingTop,
                                child.paddingRight, 0)
                    }
                }
            }
        }
        // Always true, so CoordinatorLayout treats the child as changed after every bar change.
        return true
    }
}
