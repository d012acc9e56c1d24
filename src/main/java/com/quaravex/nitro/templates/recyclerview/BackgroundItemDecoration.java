/*
 * Paints a background strip into the gap it reserves above the adapter's first item and below its
 * last item in a vertical linear list. getItemOffsets reserves each gap with the same padding
 * values that drawVertical uses to size each strip, so the two must stay in step. onDraw picks the
 * drawing path from the layout manager. A null drawable turns off both the gap and the strip for
 * that end.
 */
package com.quaravex.nitro.templates.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BackgroundItemDecoration extends RecyclerView.ItemDecoration {

  /**
   * Scratch rectangle reused for every child on every draw pass; getDecoratedBoundsWithMargins
   * overwrites it before each read.
   */
  private final Rect mBounds = new Rect();
  private final Drawable mFirstItemBackground;
  private final int mFirstItemPaddingTop;
  private final Drawable mLastItemBackground;
  private final int mLastItemPaddingBottom;

  public BackgroundItemDecoration(Drawable firstItemBackground, int firstItemPaddingTop,
      Drawable lastItemBackground, int lastItemPaddingBottom) {

    mFirstItemBackground = firstItemBackground;
    mFirstItemPaddingTop = firstItemPaddingTop;
    mLastItemBackground = lastItemBackground;
    mLastItemPaddingBottom = lastItemPaddingBottom;
  }

  private void drawVertical(Canvas c, RecyclerView parent, RecyclerView.State state) {
    c.save();

    final int width = parent.getWidth();
    final int childCount = parent.getChildCount();

    for (int i = 0; i < childCount; i++) {
      View child = parent.getChildAt(i);
      int position = parent.getChildAdapterPosition(child);
      // An item that is both first and last, as in a one-item list, takes only the first-item
      // branch below, matching the offset chosen in getItemOffsets.
      boolean first = position == 0;
      boolean last = position == state.getItemCount() - 1;

      // no drawing for middle children
      if (!(first || last)) {
        continue;
      }

      // measure children
      parent.getDecoratedBoundsWithMargins(child, mBounds);

      if (first && mFirstItemBackground != null) {
        // calculate boundaries
        int top = mBounds.top + mFirstItemPaddingTop + Math.round(child.getTranslationY());
        // Example: bounds top 100, padding 24 and no translation give top 124 and bottom 100, so
        // the strip covers 100 to 124, the reserved gap above the child; translation keeps it with
        // animated items.
        int bottom = top - mFirstItemPaddingTop;
        // set new boundaries and draw
        mFirstItemBackground.setBounds(0, bottom, width, top);
        mFirstItemBackground.draw(c);
      } else if (last && mLastItemBackground != null) {
        // calculate boundaries
        int top = mBounds.bottom - mLastItemPaddingBottom + Math.round(child.getTranslationY());
        // Example: bounds bottom 500 and padding 24 give 476 to 500, the reserved gap under the
        // last child.
        int bottom = top + mLastItemPaddingBottom;
        // set new boundaries and draw
        mLastItemBackground.setBounds(0, top, width, bottom);
        mLastItemBackground.draw(c);
      }
    }

    c.restore();
  }

  private void drawHorizontal(Canvas c, RecyclerView parent, RecyclerView.State state) {
    // horizontal lists get no backgrounds
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

    int itemPosition = parent.getChildAdapterPosition(view);
    boolean isFirst = itemPosition == 0;
    boolean isLast = itemPosition == state.getItemCount() - 1;

    // add padding to first & last children
    if (isFirst && mFirstItemBackground != null) {
      // Items with neither role keep outRect as passed in.
      outRect.set(0, mFirstItemPaddingTop, 0, 0);
    } else if (isLast && mLastItemBackground != null) {
      outRect.set(0, 0, 0, mLastItemPaddingBottom);
    }
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    // GridLayoutManager subclasses LinearLayoutManager, so grid lists pass this check too.
    if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
      // unsupported layout manager type
      return;
    }

    if (((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.VERTICAL) {
      drawVertical(c, parent, state);
    } else {
      drawHorizontal(c, parent, state);
    }
  }
}
