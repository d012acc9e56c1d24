/*
 * Binds a carousel item layout whose root is a CarouselItem holding a single Fresco
 * SimpleDraweeView. inflate builds the layout and passes it to bind, which finds the image view
 * and throws if it is absent.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.carousel.CarouselItem;

public final class RenderableCarouselItemBinding implements ViewBinding {
  @NonNull
  private final CarouselItem rootView;

  /**
   * The only required child; bind never returns a binding without it.
   */
  @NonNull
  public final SimpleDraweeView imageView;

  private RenderableCarouselItemBinding(@NonNull CarouselItem rootView,
      @NonNull SimpleDraweeView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public CarouselItem getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so no layout params come from a container and the root is not
   * attached.
   */
  @NonNull
  public static RenderableCarouselItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCarouselItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Forcing attach to false keeps the returned view as the item root; the parent only shapes its
    // layout params.
    View root = inflater.inflate(R.layout.renderable_carousel_item, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCarouselItemBinding bind(@NonNull View rootView) {
    // With a single required child no labeled block is needed; the missing case throws directly.
    int id = R.id.imageView;
    SimpleDraweeView imageView = rootView.findViewById(id);
    if (imageView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast comes after the lookup, so a missing imageView is reported before a root that is
    // not a CarouselItem throws ClassCastException.
    return new RenderableCarouselItemBinding((CarouselItem) rootView, imageView);
  }
}
