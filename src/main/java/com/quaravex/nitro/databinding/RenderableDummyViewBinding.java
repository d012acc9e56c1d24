/*
 * Inflates or wraps the renderable_dummy_view layout and holds only its root RenderableDummyView.
 * There are no child views to look up.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableDummyView;

public final class RenderableDummyViewBinding implements ViewBinding {
  @NonNull
  private final RenderableDummyView rootView;

  private RenderableDummyViewBinding(@NonNull RenderableDummyView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RenderableDummyView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableDummyViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableDummyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params. addView below needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.renderable_dummy_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableDummyViewBinding bind(@NonNull View rootView) {
    // The only check bind makes: a null root throws with the message "rootView" before any cast is
    // tried.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a RenderableDummyView.
    return new RenderableDummyViewBinding((RenderableDummyView) rootView);
  }
}
