package com.quaravex.nitro.templates.carousel;

class IndexConverter {
   public static final int DEFAULT_BACK_BUFFER = 5;
   public static final int ITEM_COUNT = 1000;

   // Maps a pager position to a data index, counting from position 500
   public static int indexFromPosition(int position, int itemCount) {
      // Empty data always maps to index 0.
      if (itemCount <= 0) {
         return 0;
      } else {
         // Counts from position 500. With 3 items, 500 gives 0, 502 gives 2, and 499 gives abs(-1
         // + 3) = 2.
         position = (position - 500) % itemCount;
         return position >= 0 ? position : Math.abs(position + itemCount);
      }
   }

   public IndexConverter() {}
}
