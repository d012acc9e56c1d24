/*
 * Binds the end-image cell layout to its image, subtitle and title views. inflate creates the tree
 * from R.layout.renderable_cell_image_end and delegates to bind. bind fetches each child once, so
 * later updates reuse the fields instead of searching the tree again.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellImageEnd;

public final class RenderableCellImageEndBinding {
  /**
   * Kept private and returned by getRoot with its custom cell type, so callers need no cast.
   */
  private final RenderableCellImageEnd rootView;

  public final DynamicImageView imageView;

  public final DynamicTextView textViewSubtitle;

  public final DynamicTextView textViewTitle;

  private RenderableCellImageEndBinding(RenderableCellImageEnd rootView,
      DynamicImageView imageView, DynamicTextView textViewSubtitle,
      DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  public RenderableCellImageEnd getRoot() {
    return rootView;
  }

  public static RenderableCellImageEndBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Use this overload with a parent when the view will sit in a container. attachToParent true
   * requires a non-null parent.
   */
  public static RenderableCellImageEndBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_cell_image_end, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableCellImageEndBinding bind(View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // A null lookup makes the break skip the constructor, and id keeps the value of the failed
    // lookup. For example, a missing subtitle leaves id at R.id.text_view_subtitle, and title is
    // never searched.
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

      return new RenderableCellImageEndBinding((RenderableCellImageEnd) rootView, imageView,
          textViewSubtitle, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
