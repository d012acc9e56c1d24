// STAND-IN for com.github.mmin18:realtimeblurview (com.github.mmin18.widget.RealtimeBlurView), which no
// registry serves to this build. Only the members the app calls: the layout constructor and
// setBlurRadius(float). It does not blur what lies behind it; it covers it with a translucent colour.
package com.github.mmin18.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/** A view that veils whatever is drawn behind it with a translucent overlay colour. */
public class RealtimeBlurView extends View {
    /** Translucent white drawn over the content behind this view. */
    private static final int OVERLAY_COLOR = 0xAAFFFFFF;

    private float mBlurRadius;

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBlurRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f,
                context.getResources().getDisplayMetrics());
    }

    /** Sets the blur radius in pixels; a radius of 0 turns the veil off. */
    public void setBlurRadius(float radius) {
        if (mBlurRadius != radius) {
            mBlurRadius = radius;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBlurRadius > 0f) {
            canvas.drawColor(OVERLAY_COLOR);
        }
    }
}
