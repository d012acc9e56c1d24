/*
 * Binds the renderable_fragment layout: a RenderableFrameLayout root with one DynamicTextView
 * child under the platform id android.R.id.empty. The inflate overloads feed the inflated root
 * into bind, and bind returns a holder or throws if that child is missing.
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

public final class RenderableFragmentBinding implements ViewBinding {
  @NonNull
  private final RenderableFrameLayout rootView;

  @NonNull
  public final DynamicTextView empty;

  private RenderableFragmentBinding(@NonNull RenderableFrameLayout rootView,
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
  public static RenderableFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned root is the layout's own view. Attaching, if
    // requested, follows by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.renderable_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // This is the platform id, not one from the app's R class, so the layout must declare the
      // child as @android:id/empty.
      id = android.R.id.empty;
      DynamicTextView empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      // The cast requires the root to be a RenderableFrameLayout and throws ClassCastException
      // otherwise.
      return new RenderableFragmentBinding((RenderableFrameLayout) rootView, empty);
    }
    // For the platform id the resolved name has the form android:id/empty.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
