/*
 * A CoordinatorLayout behavior shows or hides the subscription promo bar from nested scrolling. It
 * works only while the bar should show and the scrolling target is a vertical RecyclerView with a
 * LinearLayoutManager. On each scroll it checks the promo button of every visible
 * RenderableSubscriptionVideoView to see whether any of them is on screen. It stores that result
 * on the bar and may call the bar's animateVisibility.
 */
package com.quaravex.gamesshop.templates.coordinatorbehavior

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quaravex.gamesshop.templates.DynamicGamePromoButton
import com.quaravex.gamesshop.templates.RenderableSubscriptionVideoView
import com.quaravex.nitro.templates.RenderableSubscriptionPromoBar

import de.o2.android.app.games.R

class SubscriptionPromoBarBehavior : CoordinatorLayout.Behavior<View> {

    @JvmField
    val buttonVisibilities = ArrayList<Boolean>()
    @JvmField
    var promoBar: View? = null

    constructor() : super()
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
        if (promoBar == null) {
            promoBar = child.findViewById(R.id.subscription_promo_bar_root)
        }
        if (!(promoBar as RenderableSubscriptionPromoBar).shouldShowPromoBar) {
            return
        }
        when (target) {
            is RecyclerView -> {
                val mLayoutManager = target.layoutManager
                if (mLayoutManager is LinearLayoutManager) {
                    if (mLayoutManager.orientation == RecyclerView.VERTICAL) {
                        val firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition()
                        val lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition()
                        // An empty or not-yet-laid-out list reports NO_POSITION, and then the pass
                        // is skipped.
                        if (firstVisiblePosition == RecyclerView.NO_POSITION || lastVisiblePosition == RecyclerView.NO_POSITION) {
                            return
                        }
                        for (i in firstVisiblePosition..lastVisiblePosition) {
                            if (mLayoutManager.findViewByPosition(i) == null) continue
                            val view = mLayoutManager.findViewByPosition(i)
                            if (view is RenderableSubscriptionVideoView) {
                                val button : DynamicGamePromoButton? = view.findViewById(com.facebook.R.id.button)
                                if (button != null) {
                                    val rect = Rect()
                                    target.getHitRect(rect)
                                    // getLocalVisibleRect fills the rect as output and returns
                                    // whether any part of the button is visible on screen.
                                    val trackButtonVisibility = button.getLocalVisibleRect(rect)
                                    buttonVisibilities.add(trackButtonVisibility)
                                }
                            }
                        }
                        (promoBar as RenderableSubscriptionPromoBar).apply {
                            // If no video rows are visible, the list is empty and any yields
                            // false.
                            val buttonIsVisible = buttonVisibilities.any { it }
                            actionButtonIsVisibleInParent = buttonIsVisible
                            // animateVisibility is called only when the bar's VISIBLE state equals
                            // buttonIsVisible. For example, a VISIBLE bar with a button on screen
                            // calls animateVisibility(true), while a VISIBLE bar with no button on
                            // screen makes no call.
                            if ((visibility == View.VISIBLE) == buttonIsVisible) animateVisibility(buttonIsVisible)
                        }
                        buttonVisibilities.clear()
                    }
                }
            }
        }
    }

    // Only vertical nested scrolls are tracked
    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        // Equality means that a scroll reporting both axes at once is not tracked either.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
    }
}
