/*
 * Inflates or wraps the renderable_custom_tab_item layout, whose root is a plain LinearLayout
 * holding a DynamicImageView and a DynamicTextView. inflate always ends in bind. bind finds both
 * children by id and either returns a binding or throws naming whichever was missing first.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;

public final class RenderableCustomTabItemBinding implements ViewBinding {
  /**
   * A plain LinearLayout, so any LinearLayout subclass at the layout's root passes the cast in
   * bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DynamicImageView tabImage;

  @NonNull
  public final DynamicTextView tabTitle;

  private RenderableCustomTabItemBinding(@NonNull LinearLayout rootView,
      @NonNull DynamicImageView tabImage, @NonNull DynamicTextView tabTitle) {
    this.rootView = rootView;
    this.tabImage = tabImage;
    this.tabTitle = tabTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCustomTabItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCustomTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only. With attachToParent true, a non-null parent is
    // required for addView.
    View root = inflater.inflate(R.layout.renderable_custom_tab_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCustomTabItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.tab_image;
      // The image is looked up before the title, so a layout missing both reports tab_image.
      DynamicImageView tabImage = (DynamicImageView) rootView.findViewById(id);
      if (tabImage == null) {
        break missingId;
      }

      id = R.id.tab_title;
      DynamicTextView tabTitle = (DynamicTextView) rootView.findViewById(id);
      if (tabTitle == null) {
        break missingId;
      }

      // Reached only when both children exist. The root cast fails if the root is not a
      // LinearLayout.
      return new RenderableCustomTabItemBinding((LinearLayout) rootView, tabImage, tabTitle);
    }
    // Example: if only tab_title is missing, id holds R.id.tab_title at the break, and its full
    // resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
