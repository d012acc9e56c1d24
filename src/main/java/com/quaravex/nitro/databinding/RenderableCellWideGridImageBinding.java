/*
 * Inflates or wraps the renderable_cell_wide_grid_image layout. Its root type is
 * RenderableFullScreenImage, and it exposes a CardView, a MatchParentDynamicImageView and three
 * DynamicTextView children. Both inflate overloads pass the new view to bind. bind checks each
 * child in order and either builds the binding or throws naming the first missing id.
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

public final class RenderableCellWideGridImageBinding implements ViewBinding {
  /**
   * Typed as RenderableFullScreenImage, so getRoot returns that class rather than a class named
   * after the layout.
   */
  @NonNull
  private final RenderableFullScreenImage rootView;

  @NonNull
  public final CardView cvImageContainer;

  @NonNull
  public final MatchParentDynamicImageView imageView;

  @NonNull
  public final DynamicTextView tvHeader;

  @NonNull
  public final DynamicTextView tvImageSubTitle;

  @NonNull
  public final DynamicTextView tvImageTitle;

  private RenderableCellWideGridImageBinding(@NonNull RenderableFullScreenImage rootView,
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
  public static RenderableCellWideGridImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellWideGridImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. With attachToParent true, parent must be non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.renderable_cell_wide_grid_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellWideGridImageBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cvImageContainer;
      CardView cvImageContainer = (CardView) rootView.findViewById(id);
      if (cvImageContainer == null) {
        break missingId;
      }

      id = R.id.image_view;
      // The same image_view id is read as a DynamicImageView by the theme banner binding. Here it
      // must be a MatchParentDynamicImageView, or the cast throws.
      MatchParentDynamicImageView imageView = (MatchParentDynamicImageView) rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      DynamicTextView tvHeader = (DynamicTextView) rootView.findViewById(id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvImageSubTitle;
      DynamicTextView tvImageSubTitle = (DynamicTextView) rootView.findViewById(id);
      if (tvImageSubTitle == null) {
        break missingId;
      }

      id = R.id.tvImageTitle;
      DynamicTextView tvImageTitle = (DynamicTextView) rootView.findViewById(id);
      if (tvImageTitle == null) {
        break missingId;
      }

      // Runs only when all five children were found. The root must be a RenderableFullScreenImage
      // for this cast to succeed.
      return new RenderableCellWideGridImageBinding((RenderableFullScreenImage) rootView,
          cvImageContainer, imageView, tvHeader, tvImageSubTitle, tvImageTitle);
    }
    // Example: if tvHeader is missing, the lookups for tvImageSubTitle and tvImageTitle never run.
    // The message names tvHeader's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
