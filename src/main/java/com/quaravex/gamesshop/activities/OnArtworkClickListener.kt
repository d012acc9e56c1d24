package com.quaravex.gamesshop.activities

/**
 * Click on an artwork (screenshot or trailer) of a game, with its position in the list and its
 * data.
 */
fun interface OnArtworkClickListener {
    fun onArtworkClick(position: Int, artwork: HashMap<String, Any>)
}
