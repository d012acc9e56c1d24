/*
 * Binds the renderable_cell_grid_image layout, rooted in a RenderableCellGridImage, to a gradient
 * view, an image view and a title text view. inflate builds the tree and hands its root to bind,
 * which requires all three children and throws naming the first missing ID.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicDummyView;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellGridImage;

public final class RenderableCellGridImageBinding implements ViewBinding {
  @NonNull
  private final RenderableCellGridImage rootView;

  /**
   * This field is typed as DynamicDummyView, but bind requires it like the other children, so the
   * layout must still contain R.id.gradient.
   */
  @NonNull
  public final DynamicDummyView gradient;

  @NonNull
  public final DynamicImageView imageView;

  @NonNull
  public final DynamicTextView textViewTitle;

  private RenderableCellGridImageBinding(@NonNull RenderableCellGridImage rootView,
      @NonNull DynamicDummyView gradient, @NonNull DynamicImageView imageView,
      @NonNull DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.gradient = gradient;
    this.imageView = imageView;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public RenderableCellGridImage getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellGridImageBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated without a parent, so it gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellGridImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root that bind casts. Attaching is
    // done by hand below and needs a non-null parent.
    View root = inflater.inflate(R.layout.renderable_cell_grid_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellGridImageBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the error.
    int id;
    // gradient is checked first, then image_view, then text_view_title. For example, a layout
    // missing only the title passes two checks and reports text_view_title.
    missingId: {
      id = R.id.gradient;
      DynamicDummyView gradient = rootView.findViewById(id);
      if (gradient == null) {
        break missingId;
      }

      id = R.id.image_view;
      DynamicImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = rootView.findViewById(id);
      if (textViewTitle == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a RenderableCellGridImage.
      return new RenderableCellGridImageBinding((RenderableCellGridImage) rootView, gradient,
          imageView, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
