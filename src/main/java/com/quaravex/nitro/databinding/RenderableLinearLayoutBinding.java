/*
 * Binds the renderable_linear_layout layout, a RenderableLinearLayout root with one required
 * DynamicTextView child. That child carries the platform id android.R.id.empty rather than an id
 * from the app's own R class. Both inflate methods end in bind, which locates that child and
 * returns a binding holding the root and the child.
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
import com.quaravex.nitro.templates.RenderableLinearLayout;

public final class RenderableLinearLayoutBinding implements ViewBinding {
  @NonNull
  private final RenderableLinearLayout rootView;

  @NonNull
  public final DynamicTextView empty;

  private RenderableLinearLayoutBinding(@NonNull RenderableLinearLayout rootView,
      @NonNull DynamicTextView empty) {
    this.rootView = rootView;
    this.empty = empty;
  }

  @Override
  @NonNull
  public RenderableLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableLinearLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableLinearLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that root is the new layout itself; addView then attaches it when
    // asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.renderable_linear_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableLinearLayoutBinding bind(@NonNull View rootView) {
    // With one required child there is no labeled block; this single lookup decides between
    // returning and throwing.
    DynamicTextView empty = rootView.findViewById(android.R.id.empty);
    if (empty == null) {
      // Because the id belongs to the android package, the reported name reads android:id/empty.
      String missingId = rootView.getResources().getResourceName(android.R.id.empty);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // A root that is not a RenderableLinearLayout fails this cast with ClassCastException.
    return new RenderableLinearLayoutBinding((RenderableLinearLayout) rootView, empty);
  }
}
