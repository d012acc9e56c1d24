/*
 * An image view that lets the user zoom and pan. A scalable controller turns touch events into a
 * matrix, and onDraw applies that matrix to the canvas before the normal drawing. Drawee load
 * events drive the controller: once the final image is set, the current image and view bounds are
 * pushed in and zooming is enabled, and on release zooming is disabled. An optional second "huge
 * image" controller is kept aside and swapped in once the zoom passes 1.1. Switching controllers
 * must detach the old one, disable zooming, then attach the new one, in that order.
 */
package com.quaravex.nitro.templates.scalable

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.codec.CodecHelper
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.imagepipeline.image.ImageInfo
import com.quaravex.nitro.Library
import com.quaravex.nitro.templates.DynamicImageView

class ScalableDynamicImageView : DynamicImageView, ScalableController.Listener {

    private var mHugeImageController: DraweeController? = null
    private val mImageBounds = RectF()
    private var mScalableController: ScalableController
    private val mViewBounds = RectF()

    constructor(context: Context) : super(context)

    constructor(context: Context, set: AttributeSet?) : super(context, set)

    constructor(context: Context, set: AttributeSet?, defStyle: Int) : super(context, set, defStyle)

    init {
        // Clicks on the view are fired through this callback, so performClick runs only when the
        // scalable controller invokes isFinished.
        mScalableController = DefaultScalableController.newInstance(object : Library.ClickCallback {
            override fun isFinished() {
                performClick()
            }
        })
        // This must run after mScalableController is assigned, because it registers this view as
        // that controller's listener and builds mControllerListener.
        init()
    }

    public override fun onDraw(canvas: Canvas) {
        // Restoring to the saved count keeps the zoom matrix from affecting anything drawn later
        // on the same canvas.
        val save = canvas.save()
        canvas.concat(mScalableController.getTransform())
        super.onDraw(canvas)
        canvas.restoreToCount(save)
    }

    private fun addControllerListener(controller: DraweeController?) {
        if (controller is AbstractDraweeController<*, *>) {
            controller.addControllerListener(mControllerListener)
        }
    }

    private fun init() {
        mScalableController.setListener(this)
        mControllerListener = object : ImageViewControllerListener() {

            override fun onFinalImageSet(id: String?, o: Any?, animatable: Animatable?) {
                // The view is resized to the loaded image's info before onFinalImageSet reads the
                // view and image bounds.
                if (mFitImage) {
                    updateImageViewSize(o as ImageInfo?)
                }
                this@ScalableDynamicImageView.onFinalImageSet()
            }

            override fun onRelease(id: String) {
                this@ScalableDynamicImageView.onRelease()
            }
        }
    }

    private fun maybeSetHugeImageController() {
        // For example, a scale of 1.2 exceeds 1.1 and swaps in the huge controller. That swap
        // passes null for the huge controller, so mHugeImageController is cleared and the swap
        // happens at most once per setControllers call.
        if (mHugeImageController != null && mScalableController.getScaleFactor() > Companion.HUGE_IMAGE_SCALE_FACTOR_THRESHOLD) {
            setControllersInternal(mHugeImageController, null)
        }
    }

    private fun onFinalImageSet() {
        CodecHelper.logDebugFormatted("onFinalImageSet: view %x", hashCode())
        // Bounds are read and zooming is enabled only while the controller is disabled, so a
        // repeated final-image event does not reset an active zoom.
        if (!mScalableController.isEnabled()) {
            updateZoomableControllerBounds()
            mScalableController.setEnabled(true)
        }
    }

    private fun onRelease() {
        CodecHelper.logDebugFormatted("onRelease: view %x", hashCode())
        mScalableController.setEnabled(false)
    }

    private fun removeControllerListener(controller: DraweeController?) {
        if (controller is AbstractDraweeController<*, *>) {
            controller.removeControllerListener(mControllerListener)
        }
    }

    private fun setControllersInternal(controller: DraweeController?, hugeImageController: DraweeController?) {
        // The listener is removed from the current controller before super.setController replaces
        // it, so the old controller stops reporting load events to this view.
        removeControllerListener(getController())
        addControllerListener(controller)
        mHugeImageController = hugeImageController
        super.setController(controller)
    }

    private fun updateZoomableControllerBounds() {
        val hierarchy = getHierarchy()
        // With no hierarchy, mImageBounds keeps its previous values.
        hierarchy?.getActualImageBounds(mImageBounds)
        mViewBounds.set(0f, 0f, getWidth().toFloat(), getHeight().toFloat())
        mScalableController.setImageBounds(mImageBounds)
        mScalableController.setViewBounds(mViewBounds)
        CodecHelper.logDebugFormatted("updateZoomableControllerBounds: view %x, view bounds: %s, image bounds: %s",
                hashCode(), mViewBounds, mImageBounds)
        // The progress bar is hidden whenever bounds are refreshed, on layout as well as on load.
        progressBar?.visibility = View.GONE
    }

    companion object {
        private const val HUGE_IMAGE_SCALE_FACTOR_THRESHOLD = 1.1f
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        CodecHelper.logDebugFormatted("onLayout: view %x", hashCode())
        super.onLayout(changed, left, top, right, bottom)
        updateZoomableControllerBounds()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mScalableController.onTouchEvent(event)) {
            // The parent is told not to intercept only when zoomed in past 1, so an unzoomed image
            // still lets a scrolling parent take the gesture.
            if (mScalableController.getScaleFactor() > 1f) {
                getParent().requestDisallowInterceptTouchEvent(true)
            }
            return true
        }
        return super.onTouchEvent(event)
    }

    override fun onTransformChanged(transform: Matrix?) {
        CodecHelper.logDebugFormatted("onTransformChanged: view %x", hashCode())
        // Every transform change may trigger the huge-image swap and then redraws with the new
        // matrix.
        maybeSetHugeImageController()
        invalidate()
    }

    override fun setController(controller: DraweeController?) {
        setControllers(controller, null)
    }

    fun setControllers(controller: DraweeController?, hugeImageController: DraweeController?) {
        // Clearing first detaches the listener from the old controller. Disabling zoom then makes
        // the next onFinalImageSet re-read the bounds for the new image.
        setControllersInternal(null, null)
        mScalableController.setEnabled(false)
        setControllersInternal(controller, hugeImageController)
    }

    fun setMaxScaleFactor(maxScaleFactor: Float) {
        mScalableController.setMaxScaleFactor(maxScaleFactor)
    }

    fun setScaleEnabled(enabled: Boolean) {
        mScalableController.setScaleEnabled(enabled)
    }
}
