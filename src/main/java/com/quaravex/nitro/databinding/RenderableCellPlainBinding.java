/*
 * Binds the plain cell layout, which has a content container, expand icon, title and subtitle but
 * no image view. inflate builds R.layout.renderable_cell_plain and hands the result to bind. bind
 * resolves the four children once and constructs the binding only when all of them exist.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellPlain;

public final class RenderableCellPlainBinding {
  private final RenderableCellPlain rootView;

  /**
   * If the view under R.id.content is not a LinearLayout, the assignment in bind throws
   * ClassCastException rather than the missing-view error.
   */
  public final LinearLayout content;

  public final DynamicImageView expandImage;

  public final DynamicTextView textViewSubtitle;

  public final DynamicTextView textViewTitle;

  private RenderableCellPlainBinding(RenderableCellPlain rootView, LinearLayout content,
      DynamicImageView expandImage, DynamicTextView textViewSubtitle,
      DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.content = content;
    this.expandImage = expandImage;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  public RenderableCellPlain getRoot() {
    return rootView;
  }

  public static RenderableCellPlainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RenderableCellPlainBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Uses the parent for layout params but defers attachment, so bind receives the cell root and
    // not the parent.
    View root = inflater.inflate(R.layout.renderable_cell_plain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableCellPlainBinding bind(View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Checks run content, expand_image, text_view_subtitle, text_view_title. For example, a layout
    // lacking only the title passes three checks and then throws naming text_view_title.
    missingId: {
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

      // The root cast is the last step, so a wrong root type is detected only after all four
      // children were found.
      return new RenderableCellPlainBinding((RenderableCellPlain) rootView, content, expandImage,
          textViewSubtitle, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
