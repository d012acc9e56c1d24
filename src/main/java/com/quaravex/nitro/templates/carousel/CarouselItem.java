/*
 * One carousel page: a ConstraintLayout whose image view is looked up once inflation finishes,
 * plus bookkeeping the pager adapter sets on it.
 */
package com.quaravex.nitro.templates.carousel;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import de.o2.android.app.games.R;

public class CarouselItem extends ConstraintLayout {
   SimpleDraweeView imageView;
   /**
    * Position modulo 3, compared by the adapter to match views to pages; -1 while the view is
    * recycled.
    */
   public int slideIndex;
   public int dataIndex;
   /**
    * Counts attachments; the adapter recycles the view only when this drops to zero.
    */
   public int attachCount;

   public CarouselItem(Context context) {
      super(context);
      this.slideIndex = 0;
      this.dataIndex = 0;
      this.attachCount = 0;
   }

   public CarouselItem(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.slideIndex = 0;
      this.dataIndex = 0;
      this.attachCount = 0;
   }

   public CarouselItem(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.slideIndex = 0;
      this.dataIndex = 0;
      this.attachCount = 0;
   }

   @Override
   public void onFinishInflate() {
      super.onFinishInflate();
      this.imageView = (SimpleDraweeView)this.findViewById(R.id.imageView);
   }
}
