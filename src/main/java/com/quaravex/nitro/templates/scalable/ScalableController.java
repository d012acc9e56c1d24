package com.quaravex.nitro.templates.scalable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Turns touch gestures into a zoom and pan transform for an image shown in a view.
 */
public interface ScalableController {

    /**
     * Told every time the transform changes.
     */
    interface Listener {
        void onTransformChanged(Matrix transform);
    }

    void setEnabled(boolean enabled);

    boolean isEnabled();

    void setListener(Listener listener);

    /**
     * The current zoom; 1 means not zoomed.
     */
    float getScaleFactor();

    /**
     * The transform to apply to the drawing of the image.
     */
    Matrix getTransform();

    /**
     * Returns true when the event was used by the controller.
     */
    boolean onTouchEvent(MotionEvent event);

    void setImageBounds(RectF imageBounds);

    void setViewBounds(RectF viewBounds);

    void setMaxScaleFactor(float maxScaleFactor);

    /**
     * With scaling off, pinches are ignored; taps still reach the click callback.
     */
    void setScaleEnabled(boolean scaleEnabled);
}
