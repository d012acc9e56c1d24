/*
 * Turns touch events into a zoom and pan Matrix for an image drawn in a view, keeping the zoom
 * between 1 and a maximum. Pinches go to a ScaleGestureDetector, and drags and taps go to a
 * GestureDetector. Both edit the one shared mTransform. After each edit, limitTranslation pulls
 * the image back inside the view bounds and the listener is told. Touches are ignored until
 * setEnabled(true), and limiting relies on the view and image bounds having been set. Disabling,
 * or turning scaling off, resets the transform to identity.
 */
package com.quaravex.nitro.templates.scalable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;

/**
 * Pinch to zoom between 1 and the maximum scale factor, drag to pan while zoomed. The image is
 * kept inside the view: it never pans past its own edges and is centred on an axis where it is
 * smaller than the view. A single tap goes to the click callback.
 */
public class DefaultScalableController implements ScalableController {
    private static final float DEFAULT_MAX_SCALE_FACTOR = 2.0f;

    private final Library.ClickCallback mClickCallback;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    /**
     * Only postScale with equal factors, postTranslate and reset change this matrix, so MSCALE_X
     * always equals the zoom.
     */
    private final Matrix mTransform = new Matrix();
    private final RectF mImageBounds = new RectF();
    private final RectF mViewBounds = new RectF();
    private final RectF mTransformedImageBounds = new RectF();
    private final float[] mValues = new float[9];

    private Listener mListener;
    private boolean mEnabled = false;
    private boolean mScaleEnabled = true;
    private float mMaxScaleFactor = DEFAULT_MAX_SCALE_FACTOR;

    public DefaultScalableController(Library.ClickCallback clickCallback) {
        mClickCallback = clickCallback;
        mScaleDetector = new ScaleGestureDetector(NitroApplication.getInstance(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return onScaleGesture(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            }
        });
        mGestureDetector = new GestureDetector(NitroApplication.getInstance(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down makes onTouchEvent report the gesture as handled, so the view
                // keeps getting the later events that scroll and tap detection need.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap calls isFinished on the constructor's callback; with a
                // null callback the tap is still consumed.
                if (mClickCallback != null) {
                    mClickCallback.isFinished();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At zoom 1 there is nothing to pan, so the drag is reported as unused.
                if (getScaleFactor() <= 1f) {
                    return false;
                }
                // The detector's distance is the previous position minus the current one, so
                // negating it moves the image with the finger.
                mTransform.postTranslate(-distanceX, -distanceY);
                limitTranslation();
                notifyTransformChanged();
                return true;
            }
        });
    }

    public static DefaultScalableController newInstance(Library.ClickCallback clickCallback) {
        return new DefaultScalableController(clickCallback);
    }

    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (!enabled) {
            reset();
        }
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public float getScaleFactor() {
        mTransform.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    @Override
    public Matrix getTransform() {
        return mTransform;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled) {
            return false;
        }
        if (mScaleEnabled) {
            mScaleDetector.onTouchEvent(event);
        }
        boolean handled = mGestureDetector.onTouchEvent(event);
        // The event counts as used while the gesture detector used it, a pinch is under way, or
        // the image is zoomed in, so a zoomed image keeps every touch.
        return handled || mScaleDetector.isInProgress() || getScaleFactor() > 1f;
    }

    @Override
    public void setImageBounds(RectF imageBounds) {
        if (!imageBounds.equals(mImageBounds)) {
            mImageBounds.set(imageBounds);
            limitTranslation();
            notifyTransformChanged();
        }
    }

    @Override
    public void setViewBounds(RectF viewBounds) {
        // Unlike setImageBounds, this neither limits the translation nor notifies; the new bounds
        // take effect at the next limit.
        mViewBounds.set(viewBounds);
    }

    @Override
    public void setMaxScaleFactor(float maxScaleFactor) {
        mMaxScaleFactor = maxScaleFactor;
    }

    @Override
    public void setScaleEnabled(boolean scaleEnabled) {
        mScaleEnabled = scaleEnabled;
        if (!scaleEnabled) {
            reset();
        }
    }

    private boolean onScaleGesture(float factor, float focusX, float focusY) {
        float current = getScaleFactor();
        // Clamps the would-be zoom. At current 1.5 and factor 1.6, the product 2.4 becomes 2.0. At
        // current 1 and factor 0.8, it becomes 1, which equals current, so nothing changes.
        float target = Math.max(1f, Math.min(current * factor, mMaxScaleFactor));
        if (target == current) {
            return true;
        }
        // Scaling by target over current lands exactly on the target (2.0 / 1.5 ≈ 1.33), and
        // pivoting on the pinch focus keeps that point still on screen.
        float applied = target / current;
        mTransform.postScale(applied, applied, focusX, focusY);
        limitTranslation();
        notifyTransformChanged();
        return true;
    }

    private void limitTranslation() {
        // Finds where the image is drawn now, then shifts it on each axis by the offset that puts
        // it back in bounds.
        mTransform.mapRect(mTransformedImageBounds, mImageBounds);
        float dx = offset(mTransformedImageBounds.left, mTransformedImageBounds.right, mViewBounds.left, mViewBounds.right);
        float dy = offset(mTransformedImageBounds.top, mTransformedImageBounds.bottom, mViewBounds.top, mViewBounds.bottom);
        if (dx != 0 || dy != 0) {
            mTransform.postTranslate(dx, dy);
        }
    }

    /**
     * How far to move [start, end] so it covers [limitStart, limitEnd], or is centred in it when
     * it is smaller.
     */
    private static float offset(float start, float end, float limitStart, float limitEnd) {
        float size = end - start;
        float limitSize = limitEnd - limitStart;
        if (size < limitSize) {
            // When smaller than the limit, the image is centred: 0..300 in a view of 0..500 moves
            // by 250 - 150 = 100.
            return (limitStart + limitEnd) / 2 - (start + end) / 2;
        }
        // When larger, a gap at the start is closed: 50..650 in 0..500 moves by -50. If the image
        // covers both ends, e.g. -100..800, the offset is 0.
        if (start > limitStart) {
            return limitStart - start;
        }
        if (end < limitEnd) {
            return limitEnd - end;
        }
        return 0;
    }

    private void reset() {
        if (!mTransform.isIdentity()) {
            mTransform.reset();
            notifyTransformChanged();
        }
    }

    private void notifyTransformChanged() {
        if (mListener != null) {
            mListener.onTransformChanged(mTransform);
        }
    }
}
