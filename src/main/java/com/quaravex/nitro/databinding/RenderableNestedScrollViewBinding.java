/*
 * Gives typed access to the root of the renderable_nested_scroll_view layout, a
 * RenderableNestedScrollView with no bound children. inflate creates the root and hands it to
 * bind, which only rejects null and casts. getRoot therefore returns exactly the view that was
 * inflated or passed in.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableNestedScrollView;

public final class RenderableNestedScrollViewBinding implements ViewBinding {
  @NonNull
  private final RenderableNestedScrollView rootView;

  private RenderableNestedScrollViewBinding(@NonNull RenderableNestedScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RenderableNestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableNestedScrollViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableNestedScrollViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps root as the scroll view itself; attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.renderable_nested_scroll_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableNestedScrollViewBinding bind(@NonNull View rootView) {
    // Null fails here with the message rootView; another class fails the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new RenderableNestedScrollViewBinding((RenderableNestedScrollView) rootView);
  }
}
