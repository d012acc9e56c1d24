package com.quaravex.nitro.templates.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

/**
 * Adds margins to the outer edges of the first and last RecyclerView children.
 */

public class EdgeItemsDecoration extends RecyclerView.ItemDecoration {
  private boolean isRtl;
  int marginVertical = 0;
  int marginHorizontal = 0;

  /**
   * The layout direction is read from the default locale once, here. A later locale change does
   * not reach this instance.
   */
  public EdgeItemsDecoration(int horizontalMargin, int verticalMargin) {
    Locale locale = Locale.getDefault();
    isRtl = (TextUtilsCompat.getLayoutDirectionFromLocale(locale) == ViewCompat.LAYOUT_DIRECTION_RTL);
    marginHorizontal = horizontalMargin; marginVertical = verticalMargin;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    boolean isEndOfList = parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    boolean isStartOfList = parent.getChildAdapterPosition(view) == 0;

    // The start item gets the top margin and its leading margin: left in LTR, right in RTL.
    if (isStartOfList) {
      if(isRtl) {
        outRect.left = 0;
        outRect.right = marginHorizontal;
      } else {
        outRect.left = marginHorizontal;
      }
      outRect.top = marginVertical;

      //don't set the opposite edge if we're at the end
      if(!isEndOfList) {
        if(isRtl) {
          outRect.right = marginHorizontal;
        } else {
          outRect.right = 0;
        }
      }
    }

    //if we only have one item, we don't need any extra bottom margin
    if(state.getItemCount() == 1)  {
      return;
    }

    // The end item gets the bottom margin and its trailing margin. It clears the opposite side so
    // a start margin does not stay there.
    if (isEndOfList) {
      if(isRtl) {
        outRect.right = 0;
      } else {
        outRect.right = marginHorizontal;
      }
      outRect.bottom = marginVertical;

      if(isRtl) {
        outRect.left = marginHorizontal;
      } else {
        outRect.left = 0;
      }
    }
  }
}
