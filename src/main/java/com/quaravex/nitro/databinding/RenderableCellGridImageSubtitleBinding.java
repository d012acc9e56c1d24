/*
 * Binds the renderable_cell_grid_image_subtitle layout, rooted in a
 * RenderableCellGridImageSubtitle, to an image view plus title and subtitle text views. The
 * inflate overloads create and optionally attach the tree, then defer to bind. bind looks up the
 * three children in a fixed order and throws for the first one that is absent.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellGridImageSubtitle;

public final class RenderableCellGridImageSubtitleBinding implements ViewBinding {
  @NonNull
  private final RenderableCellGridImageSubtitle rootView;

  @NonNull
  public final DynamicImageView imageView;

  @NonNull
  public final DynamicTextView textViewSubtitle;

  @NonNull
  public final DynamicTextView textViewTitle;

  private RenderableCellGridImageSubtitleBinding(@NonNull RenderableCellGridImageSubtitle rootView,
      @NonNull DynamicImageView imageView, @NonNull DynamicTextView textViewSubtitle,
      @NonNull DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public RenderableCellGridImageSubtitle getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellGridImageSubtitleBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attaching means the root is created on its own, without layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellGridImageSubtitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed for layout params, but attachToRoot is false, so inflate returns the layout
    // root for bind.
    View root = inflater.inflate(R.layout.renderable_cell_grid_image_subtitle, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellGridImageSubtitleBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the error.
    int id;
    // The order is image_view, text_view_subtitle, text_view_title. Because the subtitle is
    // checked before the title, a layout missing both reports text_view_subtitle.
    missingId: {
      id = R.id.image_view;
      DynamicImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.text_view_subtitle;
      DynamicTextView textViewSubtitle = rootView.findViewById(id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = rootView.findViewById(id);
      if (textViewTitle == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a RenderableCellGridImageSubtitle.
      return new RenderableCellGridImageSubtitleBinding((RenderableCellGridImageSubtitle) rootView,
          imageView, textViewSubtitle, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
