/*
 * Binds the renderable_full_screen_image layout, whose RenderableFullScreenImage root holds a
 * CardView, a MatchParentDynamicImageView and three DynamicTextViews. The inflate overloads
 * inflate the layout and hand its root to bind. bind looks up the five children in order and
 * returns a holder only if all exist. Otherwise it throws with the name of the first id not found.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.MatchParentDynamicImageView;
import com.quaravex.nitro.templates.RenderableFullScreenImage;

/**
 * All view fields are final and non-null once constructed, because bind returns an instance only
 * after every lookup succeeded.
 */
public final class RenderableFullScreenImageBinding implements ViewBinding {
  @NonNull
  private final RenderableFullScreenImage rootView;

  @NonNull
  public final CardView cvImageContainer;

  /**
   * Bound from the snake_case id image_view, unlike the camelCase ids of the other fields.
   */
  @NonNull
  public final MatchParentDynamicImageView imageView;

  @NonNull
  public final DynamicTextView tvHeader;

  @NonNull
  public final DynamicTextView tvImageSubTitle;

  @NonNull
  public final DynamicTextView tvImageTitle;

  private RenderableFullScreenImageBinding(@NonNull RenderableFullScreenImage rootView,
      @NonNull CardView cvImageContainer, @NonNull MatchParentDynamicImageView imageView,
      @NonNull DynamicTextView tvHeader, @NonNull DynamicTextView tvImageSubTitle,
      @NonNull DynamicTextView tvImageTitle) {
    this.rootView = rootView;
    this.cvImageContainer = cvImageContainer;
    this.imageView = imageView;
    this.tvHeader = tvHeader;
    this.tvImageSubTitle = tvImageSubTitle;
    this.tvImageTitle = tvImageTitle;
  }

  @Override
  @NonNull
  public RenderableFullScreenImage getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableFullScreenImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates without a parent, so the returned root is neither attached nor given container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableFullScreenImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root instead of the parent, and bind needs
    // that root. A non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.renderable_full_screen_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableFullScreenImageBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // The order of lookups fixes which id is reported when several are absent. cvImageContainer is
    // checked first, tvImageTitle last.
    missingId: {
      id = R.id.cvImageContainer;
      CardView cvImageContainer = rootView.findViewById(id);
      if (cvImageContainer == null) {
        break missingId;
      }

      id = R.id.image_view;
      MatchParentDynamicImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      DynamicTextView tvHeader = rootView.findViewById(id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvImageSubTitle;
      DynamicTextView tvImageSubTitle = rootView.findViewById(id);
      if (tvImageSubTitle == null) {
        break missingId;
      }

      id = R.id.tvImageTitle;
      DynamicTextView tvImageTitle = rootView.findViewById(id);
      if (tvImageTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RenderableFullScreenImage, even
      // after all five children were found.
      return new RenderableFullScreenImageBinding((RenderableFullScreenImage) rootView,
          cvImageContainer, imageView, tvHeader, tvImageSubTitle, tvImageTitle);
    }
    // For example, a layout lacking only tvHeader passes the first two lookups, breaks with id set
    // to R.id.tvHeader, and reports that resource's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
