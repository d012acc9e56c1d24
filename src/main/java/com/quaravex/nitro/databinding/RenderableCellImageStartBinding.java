/*
 * Binds the start-image cell layout, exposing its image, subtitle and title views as final fields.
 * The inflate overloads build R.layout.renderable_cell_image_start and pass the result to bind.
 * bind resolves all three children once and throws on the first absent one, so no field of a
 * returned binding is null.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellImageStart;

public final class RenderableCellImageStartBinding {
  private final RenderableCellImageStart rootView;

  public final DynamicImageView imageView;

  public final DynamicTextView textViewSubtitle;

  public final DynamicTextView textViewTitle;

  private RenderableCellImageStartBinding(RenderableCellImageStart rootView,
      DynamicImageView imageView, DynamicTextView textViewSubtitle,
      DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  public RenderableCellImageStart getRoot() {
    return rootView;
  }

  public static RenderableCellImageStartBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RenderableCellImageStartBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the return value as the inflated view. With true, inflate would return
    // the parent, and bind would then search the parent and cast it to the cell type.
    View root = inflater.inflate(R.layout.renderable_cell_image_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableCellImageStartBinding bind(View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // findViewById searches the root and its descendants, so these ids may sit at any depth of the
    // layout.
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

      return new RenderableCellImageStartBinding((RenderableCellImageStart) rootView, imageView,
          textViewSubtitle, textViewTitle);
    }
    // The message carries the entry name of the last id tried. For example, it names image_view
    // when the first lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
