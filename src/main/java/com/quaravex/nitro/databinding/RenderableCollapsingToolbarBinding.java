/*
 * Inflates or wraps the renderable_collapsing_toolbar layout and holds only its root
 * RenderableCollapsingToolbar. No child views are looked up.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableCollapsingToolbar;

public final class RenderableCollapsingToolbarBinding implements ViewBinding {
  @NonNull
  private final RenderableCollapsingToolbar rootView;

  private RenderableCollapsingToolbarBinding(@NonNull RenderableCollapsingToolbar rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RenderableCollapsingToolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCollapsingToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCollapsingToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. When attachToParent is true, addView below needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.renderable_collapsing_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCollapsingToolbarBinding bind(@NonNull View rootView) {
    // The only check bind makes: a null root fails here with the message "rootView" instead of
    // later in the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a RenderableCollapsingToolbar.
    return new RenderableCollapsingToolbarBinding((RenderableCollapsingToolbar) rootView);
  }
}
