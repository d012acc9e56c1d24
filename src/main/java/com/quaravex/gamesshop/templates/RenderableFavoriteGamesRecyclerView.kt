/*
 * Replaces the wallet list's adapter with the favorites adapter, passing itself as both item
 * converter and fulfillment listener, and keeps all inherited empty-view handling.
 */
package com.quaravex.gamesshop.templates

import android.content.Context
import android.util.AttributeSet

class RenderableFavoriteGamesRecyclerView : RenderableMyWalletRecyclerView {

    override fun createAdapter() {
        mAdapter = RenderableFavoriteGamesRecyclerViewAdapter(null, mListener, this, this)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    )

}
