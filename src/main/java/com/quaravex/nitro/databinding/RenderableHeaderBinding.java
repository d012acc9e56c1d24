/*
 * Binds the renderable_header layout: a RenderableHeader root holding a DynamicButton and a
 * DynamicTextView. inflate hands the inflated root to bind. bind resolves both children and
 * returns an immutable holder, or throws naming the first missing id.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableHeader;

public final class RenderableHeaderBinding implements ViewBinding {
  @NonNull
  private final RenderableHeader rootView;

  @NonNull
  public final DynamicButton tvGroupButtonMore;

  @NonNull
  public final DynamicTextView tvGroupName;

  private RenderableHeaderBinding(@NonNull RenderableHeader rootView,
      @NonNull DynamicButton tvGroupButtonMore, @NonNull DynamicTextView tvGroupName) {
    this.rootView = rootView;
    this.tvGroupButtonMore = tvGroupButtonMore;
    this.tvGroupName = tvGroupName;
  }

  @Override
  @NonNull
  public RenderableHeader getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the header unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the header root rather than the parent, and bind needs that
    // root. Attaching happens manually below when requested.
    View root = inflater.inflate(R.layout.renderable_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // tvGroupButtonMore is checked before tvGroupName, so a layout missing both reports
    // tvGroupButtonMore.
    missingId: {
      id = R.id.tvGroupButtonMore;
      DynamicButton tvGroupButtonMore = rootView.findViewById(id);
      if (tvGroupButtonMore == null) {
        break missingId;
      }

      id = R.id.tvGroupName;
      DynamicTextView tvGroupName = rootView.findViewById(id);
      if (tvGroupName == null) {
        break missingId;
      }

      // The root must be a RenderableHeader, or the cast throws ClassCastException.
      return new RenderableHeaderBinding((RenderableHeader) rootView, tvGroupButtonMore,
          tvGroupName);
    }
    // The message carries the resource name of whichever lookup broke out, in package:type/entry
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
