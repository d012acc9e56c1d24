/*
 * Keeps the favorites list in step with "like" flag events received on the main thread through
 * EventBus. A liked article that is not yet listed is converted into cells and appended, and an
 * unliked article that is listed is removed. The fulfillment listener is told only when the list
 * crosses between empty and non-empty.
 */
package com.quaravex.gamesshop.templates

import com.quaravex.nitro.event.ArticleFlagChangedEvent
import com.quaravex.nitro.templates.OnCellClickListener
import com.quaravex.nitro.templates.RenderableRecyclerViewAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RenderableFavoriteGamesRecyclerViewAdapter(
    list: ArrayList<RenderableRecyclerViewAdapter.CellItem>?, listener: OnCellClickListener?,
    dataToCellItemsConverter: RenderableRecyclerViewAdapter.DataToCellItemsConverter,
    onFulfillmentChangedListener: RenderableMyWalletRecyclerViewAdapter.OnFulfillmentChangedListener?
) : RenderableMyWalletRecyclerViewAdapter(
    list, listener, dataToCellItemsConverter, onFulfillmentChangedListener
) {

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onArticleFlagChanged(event: ArticleFlagChangedEvent) {
        if ("like" != event.flag) return
        val articleData = event.articleMap
        val value = event.value as Boolean
        if (mValues == null) mValues = ArrayList()

        val id = articleData["id"] as String
        // A null position means the article is not currently listed, which decides whether a like
        // adds a cell or an unlike removes one.
        val position: Int? = getArticlePositionById(id)
        if (value) {
            if (position == null) {
                // The converted cells lose their hideTitle and hideSubtitle keys, so those
                // settings never reach favorite cells.
                val list = mDataToCellItemsConverter?.convert(arrayListOf(articleData))?.apply {
                    this.forEach {
                       it.data.run {
                           remove("hideTitle")
                           remove("hideSubtitle")
                       }
                    }
                }
                addValues(list!!, true, mValues.size, true)
                notifyDataSetChanged()
                // the list has just stopped being empty
                if (mValues.size == 1) {
                    onFulfillmentChangedListener?.onFulfillmentChanged(mValues)
                }
            }
        } else {
            if (position != null) {
                // Only the removed row is notified here, while adding refreshes the whole list;
                // afterwards an empty list is the non-empty to empty transition.
                mValues.removeAt(position)
                notifyItemRemoved(position)
                if (mValues.isEmpty()) {
                    onFulfillmentChangedListener?.onFulfillmentChanged(mValues)
                }
            }
        }
    }
}
