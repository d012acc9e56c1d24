/*
 * Binds the top-image cell layout, giving typed access to its image plus its title, subtitle and
 * description text. inflate produces the tree from R.layout.renderable_cell_image_top and forwards
 * it to bind. bind checks the four children in order and returns a binding only when every one
 * exists and the root is a RenderableCellImageTop.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellImageTop;

public final class RenderableCellImageTopBinding {
  private final RenderableCellImageTop rootView;

  public final DynamicImageView imageView;

  /**
   * Required like the other children, so a layout without text_view_description cannot be bound.
   */
  public final DynamicTextView textViewDescription;

  public final DynamicTextView textViewSubtitle;

  public final DynamicTextView textViewTitle;

  private RenderableCellImageTopBinding(RenderableCellImageTop rootView, DynamicImageView imageView,
      DynamicTextView textViewDescription, DynamicTextView textViewSubtitle,
      DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textViewDescription = textViewDescription;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  public RenderableCellImageTop getRoot() {
    return rootView;
  }

  public static RenderableCellImageTopBinding inflate(LayoutInflater inflater) {
    // Convenience form that returns a detached view. The caller adds it to a container later if
    // needed.
    return inflate(inflater, null, false);
  }

  public static RenderableCellImageTopBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_cell_image_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableCellImageTopBinding bind(View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // The order is image, description, subtitle, title. If both description and title are missing,
    // only description is reported, because the block exits at the first null.
    missingId: {
      id = R.id.image_view;
      DynamicImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.text_view_description;
      DynamicTextView textViewDescription = rootView.findViewById(id);
      if (textViewDescription == null) {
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

      return new RenderableCellImageTopBinding((RenderableCellImageTop) rootView, imageView,
          textViewDescription, textViewSubtitle, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so a mismatch between layout and binding shows up at run
    // time when the cell is first bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
