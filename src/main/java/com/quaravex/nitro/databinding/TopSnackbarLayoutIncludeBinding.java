/*
 * Gives typed access to the views of top_snackbar_layout_include placed inside a container the
 * caller supplies. Its only inflate call adds the layout straight into that container and then
 * binds the container. As a result, getRoot() returns the caller's parent, not a view created
 * here, and the three child fields are found by searching from that parent.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;

public final class TopSnackbarLayoutIncludeBinding implements ViewBinding {
  /**
   * Holds whatever view bind was given, without a cast; after inflate it is the parent passed in.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView topSnackbarCloseImage;

  @NonNull
  public final ConstraintLayout topSnackbarLayout;

  @NonNull
  public final DynamicTextView topSnackbarTextView;

  private TopSnackbarLayoutIncludeBinding(@NonNull View rootView,
      @NonNull ImageView topSnackbarCloseImage, @NonNull ConstraintLayout topSnackbarLayout,
      @NonNull DynamicTextView topSnackbarTextView) {
    this.rootView = rootView;
    this.topSnackbarCloseImage = topSnackbarCloseImage;
    this.topSnackbarLayout = topSnackbarLayout;
    this.topSnackbarTextView = topSnackbarTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TopSnackbarLayoutIncludeBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is mandatory because the views are attached into it and then searched from it;
    // there is no overload without one.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, the two-argument inflate attaches the layout to it and returns that
    // root, so the returned value is not needed.
    inflater.inflate(R.layout.top_snackbar_layout_include, parent);
    return bind(parent);
  }

  @NonNull
  public static TopSnackbarLayoutIncludeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.topSnackbarCloseImage;
      ImageView topSnackbarCloseImage = rootView.findViewById(id);
      if (topSnackbarCloseImage == null) {
        break missingId;
      }

      id = R.id.topSnackbarLayout;
      ConstraintLayout topSnackbarLayout = rootView.findViewById(id);
      if (topSnackbarLayout == null) {
        break missingId;
      }

      id = R.id.topSnackbarTextView;
      DynamicTextView topSnackbarTextView = rootView.findViewById(id);
      if (topSnackbarTextView == null) {
        break missingId;
      }

      return new TopSnackbarLayoutIncludeBinding(rootView, topSnackbarCloseImage,
          topSnackbarLayout, topSnackbarTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
