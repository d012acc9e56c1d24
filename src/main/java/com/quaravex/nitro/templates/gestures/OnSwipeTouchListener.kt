/*
 * Makes a view follow the finger in the enabled directions and reports flings as left, top, right
 * or bottom swipes. onTouch moves the view on down, move and up/cancel, then passes every event to
 * a GestureDetector whose GestureListener checks flings against distance and velocity thresholds
 * and calls the matching onSwipe method, which runs that side's Runnable. The constructor is
 * private, so instances come only from Builder.
 */
package com.quaravex.nitro.templates.gestures

import app.codec.CodecHelper

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

/**
 * OnSwipeTouchListener
 *
 * Purpose      : Helper class to detect view onSwipe actions
 */

class OnSwipeTouchListener private constructor(context: Context) : View.OnTouchListener {
    private val gestureDetector: GestureDetector

    /**
     * Per-direction switches for following the finger; with all four false the view never moves on
     * ACTION_MOVE. They are public, so they can change after build.
     */
    var swipeToLeft = false
    var swipeToTop = false
    var swipeToRight = false
    var swipeToBottom = false

    /**
     * Minimum absolute fling speed per axis; a fling must be strictly faster to count.
     */
    private var verticalVelocityThreshold = SWIPE_VELOCITY_THRESHOLD
    private var horizontalVelocityThreshold = SWIPE_VELOCITY_THRESHOLD

    /**
     * Minimum absolute travel in raw pixels between the fling's first and last events; it must be
     * strictly greater, so exactly 100 does not count.
     */
    private var verticalSwipeThreshold = SWIPE_THRESHOLD
    private var horizontalSwipeThreshold = SWIPE_THRESHOLD


    private var onSwipeLeftAction: Runnable? = null
    private var onSwipeTopAction: Runnable? = null
    private var onSwipeRightAction: Runnable? = null
    private var onSwipeBottomAction: Runnable? = null

    private var dX = 0f
    private var dY = 0f

    init {
        gestureDetector = GestureDetector(context, GestureListener())
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when(event.action){
            MotionEvent.ACTION_DOWN -> {
                    // Stores the finger-to-view offset so the grab point holds: view.x = 100 and
                    // rawX = 250 give dX = -150, and a later rawX of 200 yields nx = 50, moving
                    // the view 50 px left with the finger.
                    dX = view.x - event.rawX
                    dY = view.y - event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                if(swipeToLeft || swipeToTop || swipeToRight || swipeToBottom){
                    val animator = view.animate().setDuration(0)
                    val nx = (event.rawX + dX)
                    val ny = (event.rawY + dY)

                    // With both horizontal directions on, x follows the finger freely; with only
                    // one, movement the other way is held at 0.
                    if(swipeToLeft && swipeToRight){
                        animator.x(nx)
                    }else if(swipeToLeft){
                        // Left only: when translationX plus nx is at least zero, x is held at 0;
                        // with translationX 0, nx = 30 gives x = 0 and nx = -40 gives x = -40.
                        if(view.translationX + nx >= 0){
                            animator.x(0f)
                        }else{
                            animator.x(nx)
                        }
                    }else if(swipeToRight){
                        // Mirror of the left case: with translationX 0, nx = -20 gives x = 0 and
                        // nx = 60 gives x = 60.
                        if(view.translationX + nx <= 0){
                            animator.x(0f)
                        }else{
                            animator.x(nx)
                        }
                    }

                    if(swipeToTop && swipeToBottom){
                        animator.y(ny)
                    }else if(swipeToTop){
                        if(view.translationY + ny >= 0){
                            animator.y(0f)
                        }else{
                            animator.y(ny)
                        }
                    }else if(swipeToBottom){
                        if(view.translationY + ny <= 0){
                            animator.y(0f)
                        }else{
                            animator.y(ny)
                        }
                    }

                    view.animation?.cancel()
                    animator.start()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // On release or cancel, if no view Animation is attached, the view eases back to
                // x = 0, y = 0 in its parent over 200 ms.
                if(view.animation == null){
                    view.animate()
                    .x(0f)
                    .y(0f)
                    .setDuration(200)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .start()
                }
            }
        }
        // Runs after the drag handling for every event; onDown returning true makes the detector
        // claim ACTION_DOWN, so the view keeps receiving the gesture.
        return gestureDetector.onTouchEvent(event)
    }

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            var result = false
            try {
                // A null e1 makes the !! throw; the catch prints the trace and the fling reports
                // false, so no swipe fires.
                val diffY = e2.rawY - e1!!.rawY
                val diffX = e2.rawX - e1.rawX
                // The axis with more travel wins, and a tie goes to vertical; diffX = 150 and
                // diffY = 40 with velocityX = 80 fires nothing, because the vertical branch is not
                // tried.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > horizontalSwipeThreshold && Math.abs(velocityX) > horizontalVelocityThreshold) {
                        if (diffX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                        result = true
                    }
                } else if (Math.abs(diffY) > verticalSwipeThreshold && Math.abs(velocityY) > verticalVelocityThreshold) {
                    if (diffY > 0) {
                        onSwipeBottom()
                    } else {
                        onSwipeTop()
                    }
                    result = true
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return result
        }
    }

    /**
     * Called from onFling, or directly since it is public; a null action leaves only the log call.
     */
    fun onSwipeLeft() {
        CodecHelper.logDebug("GestureListener event: onSwipeLeft")
        onSwipeLeftAction?.run()
    }

    fun onSwipeTop() {
        CodecHelper.logDebug("GestureListener event: onSwipeTop")
        onSwipeTopAction?.run()
    }

    fun onSwipeRight() {
        CodecHelper.logDebug("GestureListener event: onSwipeRight")
        onSwipeRightAction?.run()
    }

    fun onSwipeBottom() {
        CodecHelper.logDebug("GestureListener event: onSwipeBottom")
        onSwipeBottomAction?.run()
    }

    /**
     * Starts with every direction disabled, all thresholds at 100 and no actions; setters return
     * this for chaining.
     */
    class Builder(private val context: Context) {
        private var swipeToLeftEnabled = false
        private var swipeToTopEnabled = false
        private var swipeToRightEnabled = false
        private var swipeToBottomEnabled = false

        private var verticalVelocityThreshold = SWIPE_VELOCITY_THRESHOLD
        private var horizontalVelocityThreshold = SWIPE_VELOCITY_THRESHOLD

        private var verticalSwipeThreshold = SWIPE_THRESHOLD
        private var horizontalSwipeThreshold = SWIPE_THRESHOLD

        private var onSwipeLeftAction: Runnable? = null
        private var onSwipeTopAction: Runnable? = null
        private var onSwipeRightAction: Runnable? = null
        private var onSwipeBottomAction: Runnable? = null

        /**
         * Writes each setting into the listener's private fields, which a nested class may access;
         * each call makes a new, independent listener.
         */
        fun build(): OnSwipeTouchListener {
            val builder = OnSwipeTouchListener(context)
            builder.swipeToLeft = swipeToLeftEnabled
            builder.swipeToTop = swipeToTopEnabled
            builder.swipeToRight = swipeToRightEnabled
            builder.swipeToBottom = swipeToBottomEnabled

            builder.verticalVelocityThreshold = verticalVelocityThreshold
            builder.horizontalVelocityThreshold = horizontalVelocityThreshold

            builder.verticalSwipeThreshold = verticalSwipeThreshold
            builder.horizontalSwipeThreshold = horizontalSwipeThreshold

            builder.onSwipeLeftAction = onSwipeLeftAction
            builder.onSwipeTopAction = onSwipeTopAction
            builder.onSwipeRightAction = onSwipeRightAction
            builder.onSwipeBottomAction = onSwipeBottomAction
            return builder
        }

        fun setSwipeToLeftEnabled(toLeft: Boolean): Builder {
            this.swipeToLeftEnabled = toLeft
            return this
        }

        fun setSwipeToTopEnabled(toTop: Boolean): Builder {
            this.swipeToTopEnabled = toTop
            return this
        }

        fun setSwipeToRightEnabled(toRight: Boolean): Builder {
            this.swipeToRightEnabled = toRight
            return this
        }

        fun setSwipeToBottomEnabled(toBottom: Boolean): Builder {
            this.swipeToBottomEnabled = toBottom
            return this
        }

        /**
         * Stored unchecked; with 0, any fling with nonzero speed on that axis passes the velocity
         * test.
         */
        fun setVerticalVelocityThreshold(value: Int): Builder {
            this.verticalVelocityThreshold = value
            return this
        }

        fun setHorizontalVelocityThreshold(value: Int): Builder {
            this.horizontalVelocityThreshold = value
            return this
        }

        fun setVerticalSwipeThreshold(value: Int): Builder {
            this.verticalSwipeThreshold = value
            return this
        }

        fun setHorizontalSwipeThreshold(value: Int): Builder {
            this.horizontalSwipeThreshold = value
            return this
        }

        /**
         * A null action disables the callback for that side, while the fling is still detected and
         * logged.
         */
        fun setOnSwipeLeftAction(action: Runnable?): Builder {
            this.onSwipeLeftAction = action
            return this
        }

        fun setOnSwipeTopAction(action: Runnable?): Builder {
            this.onSwipeTopAction = action
            return this
        }

        fun setOnSwipeRightAction(action: Runnable?): Builder {
            this.onSwipeRightAction = action
            return this
        }

        fun setOnSwipeBottomAction(action: Runnable?): Builder {
            this.onSwipeBottomAction = action
            return this
        }
    }

    /**
     * Shared defaults for both the listener and Builder, in pixels and in the velocity units
     * GestureDetector reports.
     */
    companion object {
        private const val SWIPE_THRESHOLD = 100
        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }
}
