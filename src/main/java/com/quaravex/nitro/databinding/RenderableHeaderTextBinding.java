/*
 * Builds a typed handle over the views of the renderable_header_text layout, whose root is a
 * RenderableHeaderText holding two DynamicTextView children. Callers either inflate the layout
 * through one of the inflate methods, both of which end in bind, or call bind on a view tree they
 * already have. bind resolves each required child once, and the binding then keeps those
 * references.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableHeaderText;

public final class RenderableHeaderTextBinding implements ViewBinding {
  @NonNull
  private final RenderableHeaderText rootView;

  @NonNull
  public final DynamicTextView tvContent;

  @NonNull
  public final DynamicTextView tvHeader;

  private RenderableHeaderTextBinding(@NonNull RenderableHeaderText rootView,
      @NonNull DynamicTextView tvContent, @NonNull DynamicTextView tvHeader) {
    this.rootView = rootView;
    this.tvContent = tvContent;
    this.tvHeader = tvHeader;
  }

  @Override
  @NonNull
  public RenderableHeaderText getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableHeaderTextBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableHeaderTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps root as the inflated RenderableHeaderText rather
    // than the parent, which bind needs; parent still supplies layout params, and attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.renderable_header_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableHeaderTextBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that is reported.
    int id;
    // Lookups run tvContent then tvHeader, so when both are absent only tvContent is named in the
    // error.
    missingId: {
      id = R.id.tvContent;
      DynamicTextView tvContent = rootView.findViewById(id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      DynamicTextView tvHeader = rootView.findViewById(id);
      if (tvHeader == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the view passed in is not a RenderableHeaderText.
      return new RenderableHeaderTextBinding((RenderableHeaderText) rootView, tvContent, tvHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
