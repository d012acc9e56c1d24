/*
 * Wallet list that shows its empty-state view when the adapter reports the list has become empty,
 * and its refresh view when it holds items. It creates its own adapter and registers itself as
 * that adapter's item converter and fulfillment listener.
 */
package com.quaravex.gamesshop.templates

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.model.NavigationEvent
import com.quaravex.nitro.templates.DynamicTextView
import com.quaravex.nitro.templates.RenderableRecyclerView
import com.quaravex.nitro.templates.RenderableRecyclerViewAdapter
import de.o2.android.app.games.R
import org.greenrobot.eventbus.EventBus

open class RenderableMyWalletRecyclerView : RenderableRecyclerView,
    RenderableMyWalletRecyclerViewAdapter.OnFulfillmentChangedListener {

    /**
     * Two empty-view types are handled: a ConstraintLayout gets its visibility toggled, a text and
     * a button, while a DynamicTextView only gets its text and keeps its visibility; any other
     * view type is ignored.
     */
    override fun showEmptyView(visibility: Boolean) {
        emptyView?.let { view ->
            when (view) {
                is ConstraintLayout -> {
                    view.visibility =
                        if (visibility) View.VISIBLE else View.GONE
                    view.findViewById<View>(R.id.tvEmpty)
                        .let { it as DynamicTextView }.apply {
                            text = emptyViewText
                        }
                    view.findViewById<Button>(R.id.bEmpty).apply {
                        this.visibility = View.VISIBLE
                        text =
                            LocalizationManager.getInstance().getTranslatedStringById(R.string.emptyList_games_button)

                        // The button finishes the hosting activity when the context is one, then
                        // posts a navigation event to the highlights section.
                        setOnClickListener {
                            (this@RenderableMyWalletRecyclerView.context as? Activity)?.finish()
                            EventBus.getDefault().post(NavigationEvent("nav_highlights"))
                        }
                    }
                }
                is DynamicTextView -> {
                    view.text = emptyViewText
                }
            }
        }
    }

    /**
     * An empty list shows the empty view and hides refresh, and any items do the opposite.
     */
    override fun onFulfillmentChanged(values: ArrayList<RenderableRecyclerViewAdapter.CellItem>) {
        showEmptyView(values.isEmpty())
        showRefreshView(values.isNotEmpty())
    }

    override fun createAdapter() {
        mAdapter =
            RenderableMyWalletRecyclerViewAdapter(null, mListener, this, this)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    )

}
