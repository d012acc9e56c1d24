/*
 * Hosts a video player view whose content arrives as JSON through a DynamicRenderer delegate.
 * initDynamicRenderer has to run before setJson or getRenderDelegate, because the delegate is a
 * lateinit field. setJson then converts the delegate's JSON into a map and passes it to
 * setContent.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.codec.CodecHelper
import com.google.android.exoplayer2.ui.PlayerView
import com.quaravex.nitro.interfaces.Refreshable
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.rendering.DynamicRenderer
import com.quaravex.nitro.tools.Utils

class RenderableVideoBanner: PlayerView, Refreshable, DynamicView, Renderable {

    /**
     * Unset until initDynamicRenderer runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var renderDelegate: DynamicRenderer

    fun initDynamicRenderer(){
        renderDelegate = DynamicRenderer(this, context)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    )

    /**
     * Only a non-map argument has any effect here, an error log line; a map is accepted and
     * otherwise ignored.
     */
    override fun setContent(content: Any?) {
        if(content !is Map<*, *>){
            CodecHelper.logErrorFormatted("%s: setContent called with wrong argument type.", "RenderableVideoBanner")
        }
    }

    override fun setJson(json: Any?) {
        super.setJson(json)
        setContent(Utils.jsonToMap(renderDelegate.getJson(), true))
    }

    override fun getEmptyView(): View = this.findViewById(android.R.id.empty)

    override fun getRenderDelegate(): DynamicRenderer = renderDelegate

    @Deprecated(message = "")
    fun getAdOverlayViews(): Array<View> = arrayOf()

    override fun getTranslatedStringById(stringResId: Int): String = DynamicViewContent.translateById(this, stringResId)

    /**
     * This view acts as its own refresh view, and showing or hiding it does nothing.
     */
    override fun getRefreshView(): RenderableVideoBanner = this

    override fun showRefreshView(show: Boolean) {}
}
