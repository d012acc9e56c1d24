/*
 * Supplies carousel pages to a ViewPager from a data source over a fixed 1000 positions, turning
 * each position into a data index directly or, when not infinite, counted from position 500 and
 * wrapped by the item count. Pages are CarouselItem views taken from a recycle stack or inflated,
 * then given the item's image; clicks open the item's click URL. Image settings are read as each
 * page is built, so changes reach only pages built afterwards.
 */
package com.quaravex.nitro.templates.carousel;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.HashMap;
import java.util.Stack;

import com.quaravex.gamesshop.managers.ArticleHelper;

class CarouselPagerAdapter extends PagerAdapter implements LoopingPagerAdapter {
   private boolean useCustomImages;
   private ViewPagerDataSource mDataSource;
   private Context mContext;
   private LayoutInflater mInflater;
   /**
    * Detached pages waiting for reuse; instantiateItem pops from here before inflating a new one.
    */
   private Stack<ViewGroup> mSlides = new Stack();
   private boolean mIsInfinite;
   private int imageWidth = 768;
   private int imageHeight = 384;

   public CarouselPagerAdapter(Context context, ViewPagerDataSource dataSource, boolean isInfinite) {
      this.mContext = context;
      this.mDataSource = dataSource;
      this.mIsInfinite = isInfinite;
      this.mInflater = LayoutInflater.from(context);
   }

   private String getCustomImageUrl(HashMap item) {
      String id = (String)item.get("id");
      id = NitroApplication.instance.getSettingsManager().getImageByCustomProperty("id", id);
      return Utils.buildImageUrl(this.imageWidth, this.imageHeight, id);
   }

   /**
    * A custom image is used only when enabled and it yields a non-empty URL; otherwise the banner
    * artwork or imageUrl path applies.
    */
   private String getImageUrl(HashMap item) {
      String url;
      if (this.useCustomImages) {
         url = this.getCustomImageUrl(item);
         if (!TextUtils.isEmpty(url)) {
            return url;
         }
      }

      url = this.getRegularImageUrl(item);
      return url;
   }

   private String getItemClickUrl(HashMap<String, Object> item) {
      String clickUrl = null;
      if (!item.containsKey("customProperties")) return clickUrl;
      HashMap customProperties = (HashMap)item.get("customProperties");
      if (!customProperties.containsKey("clickUrl")) return clickUrl;
      clickUrl = (String)customProperties.get("clickUrl");
      // When a click URL is found, all custom properties are also copied into the item,
      // overwriting same-named keys.
      item.putAll(new HashMap<String, Object>(customProperties));
      return clickUrl;
   }

   private String getRegularImageUrl(HashMap item) {
      String artworkUrl = ArticleHelper.getArtworkUrl(item, "BANNER", 1.7F, 2.1F, 768);
      String url = artworkUrl;
      // Falls back to the item's imageUrl, sized to the current width and height, and returns null
      // when neither exists.
      if (artworkUrl == null) {
         url = artworkUrl;
         if (item.containsKey("imageUrl")) {
            url = String.valueOf(item.get("imageUrl"));
            url = Utils.buildImageUrl(this.imageWidth, this.imageHeight, url);
         }
      }

      return url;
   }

   private void setupImage(CarouselItem carouselItem, HashMap item) {
      String url = this.getImageUrl(item);
      if (url != null) {
         carouselItem.imageView.setImageURI(Uri.parse(url));
         CharSequence description;
         if (item.containsKey("title")) {
            description = (String)item.get("title");
         } else {
            description = "";
         }

         carouselItem.imageView.setContentDescription(description);
      } else {
         // A null URL shows the placeholder and leaves the content description unchanged.
         carouselItem.imageView.setImageResource(R.drawable.ic_image_placeholder);
      }

      Utils.applyImageAvailability(carouselItem.imageView, item);
   }

   @Override
   public void destroyItem(ViewGroup container, int position, Object object) {
      CarouselItem carouselItem = (CarouselItem)object;
      // The page is removed and recycled only once its attach count reaches zero; its indices are
      // set to -1 to mark it unused.
      --carouselItem.attachCount;
      if (carouselItem.attachCount > 0) {
         return;
      }

      carouselItem.dataIndex = -1;
      carouselItem.slideIndex = -1;
      container.removeView(carouselItem);
      this.mSlides.push(carouselItem);
   }

   @Override
   public int getCount() {
      // Fixed to match IndexConverter's item count; getRealCount gives the actual number of items.
      return 1000;
   }

   @Override
   public int getItemPosition(Object object) {
      // Built pages are rebuilt on notifyDataSetChanged, so a page built before its item was
      // fetched shows that item once it arrives.
      return POSITION_NONE;
   }

   @Override
   public CharSequence getPageTitle(int position) {
      return mDataSource.getItemAt(position).get("title").getAsString();
   }

   @Override
   public int getRealCount() {
      return this.mDataSource.getItemCount();
   }

   @Override
   public Object instantiateItem(ViewGroup container, int position) {
      if (container.isInEditMode()) {
         return null;
      } else {
         int dataIndex;
         if (this.mIsInfinite) {
            dataIndex = position;
         } else {
            // Example with 3 items: position 500 gives 0, 502 gives 2, and 498 gives (498-500)%3 =
            // -2, then |-2+3| = 1.
            dataIndex = IndexConverter.indexFromPosition(position, this.mDataSource.getItemCount());
         }

         CarouselItem carouselItem;
         // The click listener is set only when a page is inflated; reused pages keep it and read
         // their current dataIndex at click time.
         if (this.mSlides.size() > 0) {
            carouselItem = (CarouselItem)this.mSlides.pop();
         } else {
            carouselItem = (CarouselItem)this.mInflater.inflate(R.layout.renderable_carousel_item, container, false);
            carouselItem.setOnClickListener((clickedView) -> {
               HashMap item = Utils.toHashMap(this.mDataSource.getItemAt(((CarouselItem)clickedView).dataIndex), true);
               String clickUrl = this.getItemClickUrl(item);
               HashMap clickValues = new HashMap();
               // Without a per-item click URL the data source's shared one is used, and the result
               // is stored under clickUrl before the clickability check.
               if (clickUrl == null) {
                  clickUrl = this.mDataSource.getItemClickUrl();
               }

               clickValues.put("clickUrl", clickUrl);
               item.putAll(clickValues);
               if (!NitroApplication.instance.getApplicationManager().isItemClickable(item, this.mContext)) {
                  return;
               }

               Library.handleClickUrl(this.mContext, clickedView, "clickUrl", item);
            });
         }

         // Positions three apart share a slide index, e.g. 499 and 502 both give 1, which
         // isViewFromObject relies on.
         carouselItem.slideIndex = position % 3;
         carouselItem.dataIndex = dataIndex;
         if (carouselItem.getParent() != container) {
            container.addView(carouselItem);
         }

         ++carouselItem.attachCount;
         this.setupImage(carouselItem, Utils.toHashMap(this.mDataSource.getItemAt(dataIndex), true));
         return carouselItem;
      }
   }

   @Override
   public boolean isViewFromObject(View view, Object object) {
      // Matching is by slide index rather than identity, so any CarouselItem with the same
      // position modulo 3 counts as the page's view.
      return ((CarouselItem)view).slideIndex == ((CarouselItem)object).slideIndex;
   }

   /**
    * Null leaves the current size unchanged; the defaults are 768 by 384.
    */
   public void setImageHeight(Integer height) {
      if (height != null) {
         this.imageHeight = height;
      }

   }

   public void setImageWidth(Integer width) {
      if (width != null) {
         this.imageWidth = width;
      }

   }

   public void setIsInfinite(boolean isInfinite) {
      this.mIsInfinite = isInfinite;
   }

   public void setUseCustomImages(boolean useCustomImages) {
      this.useCustomImages = useCustomImages;
   }
}
