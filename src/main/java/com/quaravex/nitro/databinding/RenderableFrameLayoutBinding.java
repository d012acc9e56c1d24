/*
 * Binds the renderable_frame_layout layout: a RenderableFrameLayout root whose only required child
 * is a DynamicTextView under android.R.id.empty. The root and child types match
 * RenderableFragmentBinding, and only the inflated layout resource differs. Both inflate overloads
 * pass through bind, which either builds the holder or throws naming the missing id.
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
import com.quaravex.nitro.templates.RenderableFrameLayout;

public final class RenderableFrameLayoutBinding implements ViewBinding {
  @NonNull
  private final RenderableFrameLayout rootView;

  @NonNull
  public final DynamicTextView empty;

  private RenderableFrameLayoutBinding(@NonNull RenderableFrameLayout rootView,
      @NonNull DynamicTextView empty) {
    this.rootView = rootView;
    this.empty = empty;
  }

  @Override
  @NonNull
  public RenderableFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableFrameLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableFrameLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root, which bind expects, while still using the
    // parent's layout params. A true attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.renderable_frame_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableFrameLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The child is found by the platform id android.R.id.empty, not by an app-defined id.
      id = android.R.id.empty;
      DynamicTextView empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      // Succeeds only when the root is a RenderableFrameLayout. Any other root type throws
      // ClassCastException after the child was found.
      return new RenderableFrameLayoutBinding((RenderableFrameLayout) rootView, empty);
    }
    // Only one lookup exists, so reaching this line always means the empty view is absent, and the
    // message names android:id/empty.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
