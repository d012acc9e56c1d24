// STAND-IN for the arrow drawable of the "Android Simple Tooltip" library (package name as the app
// uses it, ac.*), not served by any registry. Written from TutorialDialogFragment, which derives the
// direction from the gravity: START -> RIGHT(2), END -> LEFT(0), TOP -> BOTTOM(3), BOTTOM -> TOP(1).
package ac;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A filled triangle in one colour, pointing in one direction. */
public class ArrowDrawable extends Drawable {
    public static final int LEFT = 0;
    public static final int TOP = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;
    /** Direction not chosen yet: derive it from the tooltip's gravity. */
    public static final int AUTO = 4;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mDirection;
    private final Path mPath = new Path();

    public ArrowDrawable(int color, int direction) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mDirection = direction;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mPath.reset();
        switch (mDirection) {
            case LEFT:
                mPath.moveTo(bounds.right, bounds.top);
                mPath.lineTo(bounds.left, bounds.exactCenterY());
                mPath.lineTo(bounds.right, bounds.bottom);
                break;
            case RIGHT:
                mPath.moveTo(bounds.left, bounds.top);
                mPath.lineTo(bounds.right, bounds.exactCenterY());
                mPath.lineTo(bounds.left, bounds.bottom);
                break;
            case TOP:
                mPath.moveTo(bounds.left, bounds.bottom);
                mPath.lineTo(bounds.exactCenterX(), bounds.top);
                mPath.lineTo(bounds.right, bounds.bottom);
                break;
            default: // BOTTOM
                mPath.moveTo(bounds.left, bounds.top);
                mPath.lineTo(bounds.exactCenterX(), bounds.bottom);
                mPath.lineTo(bounds.right, bounds.top);
                break;
        }
        mPath.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
