/*
 * Wraps the renderable_separator_view layout, whose root is a RenderableSeparator with no child
 * views to look up, so the binding keeps only the root. Both inflate overloads end in bind, which
 * also accepts a view inflated elsewhere.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableSeparator;

public final class RenderableSeparatorViewBinding implements ViewBinding {
  @NonNull
  private final RenderableSeparator rootView;

  private RenderableSeparatorViewBinding(@NonNull RenderableSeparator rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RenderableSeparator getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableSeparatorViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableSeparatorViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens after inflation rather than through the inflater, so passing true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.renderable_separator_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableSeparatorViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type makes this cast throw ClassCastException.
    return new RenderableSeparatorViewBinding((RenderableSeparator) rootView);
  }
}
