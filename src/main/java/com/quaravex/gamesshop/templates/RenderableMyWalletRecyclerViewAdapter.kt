/*
 * Keeps a wallet game list in step with event-bus updates while the adapter is attached to a
 * RecyclerView. Attaching registers the adapter as a subscriber and stores the RecyclerView;
 * detaching unregisters it and drops the view and the listener. State updates for articles already
 * in the list rewrite that cell's data and redraw one row. An article not in the list is appended
 * only when its new state is FULFILLED. Activity results and download progress go straight to the
 * matching on-screen row's views, which are looked up by adapter position.
 */
package com.quaravex.gamesshop.templates

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView



import com.quaravex.nitro.download.FileDownloadingProgressEvent
import com.quaravex.nitro.event.ActivityResultEvent
import com.quaravex.nitro.event.ArticleStateUpdateEvent
import com.quaravex.nitro.managers.DataManager
import com.quaravex.nitro.templates.OnCellClickListener
import com.quaravex.nitro.templates.RenderableRecyclerViewAdapter
import com.quaravex.nitro.tools.Utils

import de.o2.android.app.games.R

import org.greenrobot.eventbus.ThreadMode

import com.quaravex.gamesshop.managers.GameArticleState

import org.greenrobot.eventbus.Subscribe

open class RenderableMyWalletRecyclerViewAdapter : RenderableRecyclerViewAdapter {

    /**
     * Set only between attach and detach; while it is null, every row lookup by position yields
     * null and that event is ignored.
     */
    private var mRecyclerView: RecyclerView? = null
    /**
     * Called only after a fulfilled article is appended and the list then holds exactly one item;
     * detach sets it to null, so it stays silent after a later reattach.
     */
    var onFulfillmentChangedListener: OnFulfillmentChangedListener?

    constructor(list: ArrayList<CellItem>?, listener: OnCellClickListener?, mDataToCellItemsConverter: DataToCellItemsConverter?,
                onFulfillmentChangedListener: OnFulfillmentChangedListener?)
            : super(list, listener, mDataToCellItemsConverter) {
        this.onFulfillmentChangedListener = onFulfillmentChangedListener
    }

    // Forwards clicks on the whole action container to the action button inside it
    private val mActionButtonContainerClickListener : View.OnClickListener =       object : View.OnClickListener {
        override fun onClick(v: View?) {
            val actionView = v?.findViewById<DynamicGamesAction>(R.id.game_action_view)
            actionView?.mActionButton?.performClick()
        }
    }

    interface OnFulfillmentChangedListener {
        fun onFulfillmentChanged(mValues: ArrayList<CellItem>)
    }

    @Subscribe
    public fun onActivityResultEvent(activityResultEvent: ActivityResultEvent) {
        // Each INSTALLING article that this list holds gets the activity result through its row's
        // action view; rows that are scrolled off screen have no view holder and are skipped.
        val articles = DataManager.getInstance().getArticlesByState(GameArticleState.INSTALLING)
        if (articles == null || articles.isEmpty()) return
        for (article in articles) {
            val position = getArticlePositionById(article["id"] as String?)
            if (position == null) continue
            val actionView = (mRecyclerView?.findViewHolderForAdapterPosition(position)?.itemView as? RenderableCellListGame)
                    ?.findViewById(R.id.game_action_view) as DynamicGamesAction?
            actionView?.handleInstallingArticle(activityResultEvent, article)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onArticleStateUpdated(event: ArticleStateUpdateEvent?) {
        if (event == null || event.articleMap == null) {
            return
        }
        val articleId = event.articleMap!!["id"]
        val position = getArticlePositionById(articleId as String?)
        // A known article takes its new articleState into the existing cell data map and only that
        // row is redrawn; without an articleState the row is left unchanged.
        if (position != null) {
            val articleState = event.articleMap!!["articleState"] ?: return
            val oldValues = mValues[position].getData()
            oldValues["articleState"] = articleState
            notifyItemChanged(position)
        } else {
            if(GameArticleState.isState(event.articleMap!!["articleState"] as Int, GameArticleState.FULFILLED)) {
                val rawGames = arrayOf(event.articleMap)
                // The single article map is converted into cells, hideTitle and hideSubtitle are
                // removed so the title and subtitle show, and the cells are appended at the end of
                // mValues.
                val updatedCells = if (mDataToCellItemsConverter != null) mDataToCellItemsConverter.convert(ArrayList(rawGames.asList())) else null
                updatedCells?.forEach {
                    it.data.remove("hideTitle")
                    it.data.remove("hideSubtitle")
                }
                addValues(updatedCells!!, true, mValues.size, true)
                notifyDataSetChanged()
                // For example, an empty list plus one converted cell gives size 1 and the listener
                // is called; a second fulfillment gives size 2 and no call.
                if (mValues.size == 1 && onFulfillmentChangedListener != null) {
                    onFulfillmentChangedListener!!.onFulfillmentChanged(mValues)
                }
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadProgressUpdated(event: FileDownloadingProgressEvent?) {
        if(event == null) return
        // Progress for articles outside this list is dropped, and a progress value of 0 never
        // reaches the header.
        val position = getArticlePositionById(event.articleId) ?:
        return
        val downloadingViewHeader = (mRecyclerView?.findViewHolderForAdapterPosition(position)
                ?.itemView as? RenderableCellListGame)?.findViewById(R.id.game_header_view) as GameHeaderView?
        if(downloadingViewHeader != null && event.progress != 0) {
            downloadingViewHeader.onDownloadProgressUpdated(event)
        }
    }

    override fun onRvAttachedToWindow(recyclerView: RecyclerView) {
        super.onRvAttachedToWindow(recyclerView)
        Utils.registerSubscriber(this)
        mRecyclerView = recyclerView
    }

    override fun onRvDetachedFromWindow(recyclerView: RecyclerView) {
        super.onRvDetachedFromWindow(recyclerView)
        Utils.unregisterSubscriber(this)
        mRecyclerView = null
        onFulfillmentChangedListener = null
    }

    /**
     * Each holder's action container forwards clicks to its action button, so a tap anywhere in
     * the container starts the action.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):  CellHolder {
        val cellHolder = super.onCreateViewHolder(parent, viewType)
        val actionButtonContainer = cellHolder.itemView.findViewById<FrameLayout>(R.id.game_action_view_container)
        actionButtonContainer?.setOnClickListener(mActionButtonContainerClickListener)
        return cellHolder
    }

}
