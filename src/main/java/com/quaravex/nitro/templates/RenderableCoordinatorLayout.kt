/*
 * Adapts a CoordinatorLayout into a renderable, refreshable dynamic view container. Finishing
 * inflation creates its DynamicRenderer once, and JSON passed to setJson goes straight to that
 * renderer. Calling setReloadChangeProperties stores the property map and, on the first call,
 * creates a ReloadDelegate that registers this view. Each later attach registers again when
 * shouldReload() allows, and detach unregisters. Every reload result ends in onFinishRender.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.quaravex.nitro.interfaces.Refreshable
import com.quaravex.nitro.interfaces.ReloadOnPropertyChangeHandler
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.rendering.DynamicRenderer
import com.quaravex.nitro.rendering.ReloadDelegate
import com.quaravex.nitro.tools.Property
import java.util.HashMap

open class RenderableCoordinatorLayout : CoordinatorLayout, Renderable, Refreshable, DynamicViewContainer, ReloadOnPropertyChangeHandler {

    lateinit var mRenderDelegate: DynamicRenderer
    var mReloadChangeProperties: HashMap<Property<*>, Int>? = null
    lateinit var mDynamicViewInfo: DynamicViewInfo

    override fun getRenderDelegate(): DynamicRenderer { return mRenderDelegate }

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    /**
     * Builds the view info on the first call and caches it, so later calls return the same object.
     */
    override fun getDynamicViewInfo(): DynamicViewInfo = if (::mDynamicViewInfo.isInitialized) mDynamicViewInfo else DynamicViewInfo.getViewInfo(context, this, this).also{ mDynamicViewInfo = it }

    /**
     * Passed as the key to each ReloadDelegate registration, so it must be set before
     * setReloadChangeProperties or attach to take effect.
     */
    private var id : String? = null
    override fun setViewReloadKey(id: String?) { this.id = id }

    override fun getRefreshView(): View = this
    override fun showRefreshView(show: Boolean) { }

    private var mAlwaysReload: Boolean = false
    override fun isAlwaysReload() = mAlwaysReload
    /**
     * Only a string equal to "true", ignoring case, enables this; null or any other text gives
     * false.
     */
    override fun setAlwaysReload(alwaysReload: String?) { this.mAlwaysReload = alwaysReload?.toBoolean() ?: false }

    override fun getEmptyView(): View? = findViewById(android.R.id.empty)

    private var mReloadDelegate: ReloadDelegate? = null
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration here needs a delegate already made by setReloadChangeProperties; before
        // that, the null-safe call does nothing.
        if (shouldReload()) {
            mReloadDelegate?.register(this, object : Renderable.RenderCallback { override fun onResult(obj: Any?) { onFinishRender() }}, id)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        mReloadDelegate?.unregister()
    }

    // Creates the render delegate only once, even if inflation finishes again.
    fun initDynamicRenderer() {
        if (!::mRenderDelegate.isInitialized) {
            mRenderDelegate = DynamicRenderer(this, context)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        initDynamicRenderer()
    }

    override fun onFinishRender() {
        // Explicitly selects the Renderable implementation among the inherited supertypes.
        super<Renderable>.onFinishRender()
    }

    override fun getReloadChangeProperties(): Map<Property<*>, Int>? = mReloadChangeProperties

    override fun setReloadChangeProperties(properties: HashMap<Property<*>, Int>) {
        mReloadChangeProperties = properties
        // The delegate is made and registered only once; later calls just replace the property
        // map.
        if (mReloadDelegate == null) {
            mReloadDelegate = ReloadDelegate().apply {
                register(this@RenderableCoordinatorLayout, object : Renderable.RenderCallback { override fun onResult(obj: Any?) { onFinishRender() }}, id)
            }
        }
    }

    /**
     * Uses the DynamicViewContainer implementation rather than any other inherited one.
     */
    override fun setData(data: HashMap<String, Any>?) = super<DynamicViewContainer>.setData(data)

    override fun setJson(json: Any) = getRenderDelegate().setJson(json)
}
