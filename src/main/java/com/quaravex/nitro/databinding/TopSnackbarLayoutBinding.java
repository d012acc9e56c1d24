/*
 * Wraps the root of top_snackbar_layout, a TopSnackbarLayout, without holding any child views.
 * Both inflate overloads end in bind, which only checks and casts the given root.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.top_snackbar.TopSnackbarLayout;

public final class TopSnackbarLayoutBinding implements ViewBinding {
  @NonNull
  private final TopSnackbarLayout rootView;

  private TopSnackbarLayoutBinding(@NonNull TopSnackbarLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TopSnackbarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopSnackbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopSnackbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.top_snackbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopSnackbarLayoutBinding bind(@NonNull View rootView) {
    // With no child IDs to look up, there is nothing to name, so a null root is rejected with the
    // parameter name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the view is not a TopSnackbarLayout.
    return new TopSnackbarLayoutBinding((TopSnackbarLayout) rootView);
  }
}
