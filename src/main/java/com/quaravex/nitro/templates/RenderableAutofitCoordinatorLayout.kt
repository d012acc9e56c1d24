/*
 * Turns off the app bar's collapse-on-scroll behaviour when the last list item already fits on
 * screen, and turns it back on when it does not. onFinishRender finds the app bar and the list,
 * then attaches an offset listener, a one-shot layout listener and an adapter observer, and all
 * three lead to updateScrolling. updateScrolling checks whether the last item's bottom edge lies
 * above the display height and calls turnOffToolbarScrolling or turnOnToolbarScrolling.
 * lastScrollOffset is shared state: it limits adapter-driven rechecks to a fully expanded bar and
 * sets the starting offset of the Behavior created when scrolling is turned back on.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import de.o2.android.app.games.R

class RenderableAutofitCoordinatorLayout : RenderableCoordinatorLayout {
    private var recyclerView: RecyclerView? = null
    /**
     * Latest vertical offset reported by the app bar: 0 means fully expanded, and negative values
     * mean it has collapsed by that many pixels.
     */
    private var lastScrollOffset = 0
    /**
     * Lets turnOffToolbarScrolling and turnOnToolbarScrolling act only on a real change of state,
     * so repeated calls do nothing.
     */
    private var appBarScrollingEnabled = true
    /**
     * Display width and height in pixels, read once by each constructor; only the height at index
     * 1 is compared against.
     */
    private val screenSize: IntArray
    private var appBarLayout: AppBarLayout? = null

    private fun registerAdapterObserver(recycler: RecyclerView) {
        val adapter = recycler.adapter ?: return
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            private fun onAdapterItemsChanged() {
                // Rechecks only while the bar is fully expanded, and posts the check so it runs
                // after the list has laid out the changed items.
                if (lastScrollOffset == 0) {
                    recycler.post { updateScrolling(recycler) }
                }
            }

            override fun onChanged() {
                onAdapterItemsChanged()
            }

            override fun onItemRangeChanged(start: Int, count: Int) {
                onAdapterItemsChanged()
            }

            override fun onItemRangeInserted(start: Int, count: Int) {
                onAdapterItemsChanged()
            }

            override fun onItemRangeRemoved(start: Int, count: Int) {
                onAdapterItemsChanged()
            }
        })
    }

    private fun updateScrolling(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager ?: return
        if (layoutManager is LinearLayoutManager) {
            // This position only serves to bail out while nothing is laid out; the decision itself
            // uses the adapter's last item.
            val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
            if (lastVisibleItemPosition == RecyclerView.NO_POSITION) {
                // no items visible on screen. Can happen while view is loading
                return
            }
            // If the last item is not attached, findViewByPosition gives null, viewIsVisible
            // returns false and scrolling is turned on.
            val lastItemView = layoutManager.findViewByPosition(layoutManager.itemCount - 1)
            if (viewIsVisible(lastItemView)) {
                turnOffToolbarScrolling()
            } else {
                turnOnToolbarScrolling()
            }
        }
    }

    private fun viewIsVisible(view: View?): Boolean {
        if (view == null) {
            return false
        }
        val locationOnScreen = IntArray(2)
        view.getLocationOnScreen(locationOnScreen)
        // Compares the item's bottom edge in screen coordinates with the display height. For
        // example, top 1700 plus height 200 gives 1900, which counts as visible on a 1920 screen
        // but not on an 1800 one. Because the test is strict, an item ending exactly at the screen
        // bottom counts as not visible.
        return locationOnScreen[1] + view.height < screenSize[1]
    }

    override fun onFinishRender() {
        val appBarLayout = findViewById<AppBarLayout>(R.id.appBar)
        // Without both an app bar and a list, nothing is wired up.
        this.appBarLayout = appBarLayout ?: return
        val recyclerView = findViewById<RecyclerView>(R.id.recycleView)
        this.recyclerView = recyclerView ?: return
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                lastScrollOffset = verticalOffset
                // Rechecks only when the bar has returned to fully expanded.
                if (verticalOffset == 0) {
                    updateScrolling(recyclerView)
                }
            }
        })

        // if the layout has already been performed this pass, update scrolling now
        if (ViewCompat.isLaidOut(recyclerView) && !recyclerView.isLayoutRequested) {
            updateScrolling(recyclerView)
        } else {
            recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself before checking, so the check runs once, on the
                    // first layout pass.
                    recyclerView.removeOnLayoutChangeListener(this)
                    updateScrolling(recyclerView)
                }
            })
        }
        registerAdapterObserver(recyclerView)
    }

    fun turnOffToolbarScrolling() {
        if (!appBarScrollingEnabled) {
            return
        }
        val appBarLayout = appBarLayout ?: return
        appBarScrollingEnabled = false
        val appBarLayoutParams = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
        // Clearing the behavior detaches the app bar from the coordinator's scroll handling, and
        // assigning layoutParams back applies the change.
        appBarLayoutParams.behavior = null
        appBarLayout.layoutParams = appBarLayoutParams
    }

    fun turnOnToolbarScrolling() {
        if (appBarScrollingEnabled) {
            return
        }
        val appBarLayout = appBarLayout ?: return
        appBarScrollingEnabled = true
        val layoutParams = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = AppBarLayout.Behavior()
        // Starts the new Behavior at the last known offset so the bar keeps its current position.
        behavior.setTopAndBottomOffset(lastScrollOffset)
        layoutParams.behavior = behavior
        appBarLayout.layoutParams = layoutParams
    }

    constructor(context: Context) : super(context) {
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            .getMetrics(metrics)
        screenSize = intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            .getMetrics(metrics)
        screenSize = intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }

    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(
        context,
        attr,
        defStyle
    ) {
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            .getMetrics(metrics)
        screenSize = intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }
}
