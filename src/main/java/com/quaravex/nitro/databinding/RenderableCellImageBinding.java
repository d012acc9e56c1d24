/*
 * Binds the image cell layout to typed fields covering its top and bottom separators, content
 * container, expand icon, main image, title and subtitle. Callers either inflate
 * R.layout.renderable_cell_image through an inflate overload, which forwards to bind, or call bind
 * on a view inflated elsewhere. bind finds each child once and constructs the binding only when
 * all seven are present.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellImage;

public final class RenderableCellImageBinding {
  private final RenderableCellImage rootView;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  public final View bottomSeparator;

  public final LinearLayout content;

  public final DynamicImageView expandImage;

  public final DynamicImageView imageView;

  public final DynamicTextView textViewSubtitle;

  public final DynamicTextView textViewTitle;

  public final View topSeparator;

  private RenderableCellImageBinding(RenderableCellImage rootView, View bottomSeparator,
      LinearLayout content, DynamicImageView expandImage, DynamicImageView imageView,
      DynamicTextView textViewSubtitle, DynamicTextView textViewTitle, View topSeparator) {
    this.rootView = rootView;
    this.bottomSeparator = bottomSeparator;
    this.content = content;
    this.expandImage = expandImage;
    this.imageView = imageView;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
    this.topSeparator = topSeparator;
  }

  public RenderableCellImage getRoot() {
    return rootView;
  }

  public static RenderableCellImageBinding inflate(LayoutInflater inflater) {
    // Same as passing a null parent with attachToParent false. The returned root is detached and
    // has no layout params derived from a parent.
    return inflate(inflater, null, false);
  }

  public static RenderableCellImageBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_cell_image, parent, false);
    // Attachment happens after inflation, so passing true with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableCellImageBinding bind(View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // There are seven lookups. For example, a layout lacking only top_separator passes the first
    // six checks and then reports top_separator, the last one checked.
    missingId: {
      id = R.id.bottom_separator;
      View bottomSeparator = rootView.findViewById(id);
      if (bottomSeparator == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.expand_image;
      DynamicImageView expandImage = rootView.findViewById(id);
      if (expandImage == null) {
        break missingId;
      }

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

      id = R.id.top_separator;
      View topSeparator = rootView.findViewById(id);
      if (topSeparator == null) {
        break missingId;
      }

      // The cast ties the binding to a RenderableCellImage root. A layout whose root element is
      // another class throws ClassCastException here.
      return new RenderableCellImageBinding((RenderableCellImage) rootView, bottomSeparator,
          content, expandImage, imageView, textViewSubtitle, textViewTitle, topSeparator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
