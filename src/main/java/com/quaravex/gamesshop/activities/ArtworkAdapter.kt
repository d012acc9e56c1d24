/*
 * Shows a list of game artwork where each entry is either a video trailer or a screenshot, chosen
 * by the map's "artworkClass" value. Data enters through appendData or swapData, which update the
 * shared items list and send the matching change notice. getItemViewType sorts each entry into one
 * of two view types, onCreateViewHolder inflates the matching layout, and ArtworkVH.bind picks the
 * binder from that same type. Clicks on a screenshot, or on the trailer's fullscreen control, go
 * to onArtworkClickListener with the position and the item map.
 */
package com.quaravex.gamesshop.activities

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.quaravex.gamesshop.templates.DynamicGameVideoTrailerView
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.templates.DynamicImageView
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.inflate
import de.o2.android.app.games.R

class ArtworkAdapter : RecyclerView.Adapter<ArtworkAdapter.ArtworkVH>() {
    val items: MutableList<HashMap<String, Any>> by lazy {
        ArrayList<HashMap<String, Any>>()
    }
    var onArtworkClickListener: OnArtworkClickListener? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // An item with no "artworkClass" key, or any other value, is shown as a screenshot.
        return getItemViewType(items[position])
    }

    fun appendData(item: HashMap<String, Any>) {
        items.add(item)
        // The index is read after adding, so with 3 items the new one is reported at position 3.
        notifyItemInserted(items.size - 1)
    }

    fun appendData(list: List<HashMap<String, Any>>) {
        // The size is captured before addAll: appending 2 items to 5 reports the range starting at
        // 5 with count 2.
        val startPosition = items.size
        items.addAll(list)
        notifyItemRangeInserted(startPosition, list.size)
    }

    fun isEmpty() = items.isEmpty()

    fun swapData(list: List<HashMap<String, Any>>) {
        items.clear()
        items.addAll(list)
        // The whole list is replaced, so every visible row is rebound.
        notifyDataSetChanged()
    }

    private fun getItemViewType(item: HashMap<String, Any>): Int {
        val interactivity = item["artworkClass"]
        return if (interactivity == "VIDEO_TRAILER" || interactivity == "VIDEO_GAMEPLAY") ITEM_VIEW_TYPE_TRAILER else ITEM_VIEW_TYPE_SCREENSHOT
    }

    override fun onBindViewHolder(holder: ArtworkVH, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArtworkVH {
        val view: View = if (viewType == ITEM_VIEW_TYPE_TRAILER) {
            // The root of this layout must be a DynamicGameVideoTrailerView, or the cast fails.
            parent.inflate(R.layout.dynamic_video_trailer_view, false).also {
                (it as DynamicGameVideoTrailerView).setFocusHandlingEnabled(true)
            }
        } else parent.inflate(R.layout.screenshots_image, false)
        return ArtworkVH(view)
    }

    override fun onViewAttachedToWindow(holder: ArtworkVH) {
        // A holder is not recycled while attached, and becomes recyclable again on detach, so a
        // playing trailer view is not handed to another item while on screen.
        holder.setIsRecyclable(false)
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: ArtworkVH) {
        holder.setIsRecyclable(true)
        super.onViewDetachedFromWindow(holder)
    }


    inner class ArtworkVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private fun bindScreenshot(item: HashMap<String, Any>) {
            val imageHeight = itemView.resources.getDimensionPixelSize(R.dimen.game_details_artwork_height)
            // convert the pixel height to dp
            val context: Context? = NitroApplication.getAppContext()
            val imageHeightDp = if (context != null && imageHeight != 0) {
                // The pixel height is turned into dp: 540 px at density 3.0 gives 180.
                Math.round(imageHeight / context.resources.displayMetrics.density)
            } else imageHeight
            val imageUrl = Uri.parse(
                    Utils.buildImageUrl(0, imageHeightDp, item["templateUrl"].toString())
            )

            (itemView.findViewById(R.id.screenshot_image) as DynamicImageView).setContent(imageUrl, true)

            itemView.setOnClickListener {
                // adapterPosition is read when the click happens, so it reflects moves made after
                // binding.
                onArtworkClickListener?.onArtworkClick(
                        adapterPosition,
                        item
                )
            }
        }

        private fun bindTrailer(item: HashMap<String, Any>) {
            val trailerView = itemView as DynamicGameVideoTrailerView
            trailerView.setContent(item)
            trailerView.fullscreenModeEnabled = true
            trailerView.fullscreenModeClickListener = View.OnClickListener {
                val playerView = itemView.findViewById(R.id.playerView) as PlayerView
                // The fullscreen request is only forwarded while the player controls are showing.
                if (playerView.isControllerVisible) {
                    trailerView.fullscreenLunched = true
                    onArtworkClickListener?.onArtworkClick(adapterPosition, item)
                }
            }
        }

        fun bind(item: HashMap<String, Any>) {
            // itemViewType comes from getItemViewType when the holder was created, so it matches
            // the inflated layout.
            if (itemViewType == ITEM_VIEW_TYPE_TRAILER) {
                bindTrailer(item)
            } else {
                bindScreenshot(item)
            }
        }
    }

    companion object {
        private const val ITEM_VIEW_TYPE_TRAILER = 0
        private const val ITEM_VIEW_TYPE_SCREENSHOT = 1
    }
}
