/*
 * Binds the renderable_refresh_failed layout, a ConstraintLayout root holding a DynamicTextView
 * for error text and a DynamicImageButton. The root here is a plain ConstraintLayout and is
 * exposed twice, through getRoot and as refreshFailedView. bind finds the two children in order
 * and throws a NullPointerException naming the first missing id before any binding is built.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageButton;
import com.quaravex.nitro.templates.DynamicTextView;

public final class RenderableRefreshFailedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DynamicTextView errorRefreshText;

  @NonNull
  public final DynamicImageButton refreshButton;

  @NonNull
  public final ConstraintLayout refreshFailedView;

  private RenderableRefreshFailedBinding(@NonNull ConstraintLayout rootView,
      @NonNull DynamicTextView errorRefreshText, @NonNull DynamicImageButton refreshButton,
      @NonNull ConstraintLayout refreshFailedView) {
    this.rootView = rootView;
    this.errorRefreshText = errorRefreshText;
    this.refreshButton = refreshButton;
    this.refreshFailedView = refreshFailedView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableRefreshFailedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableRefreshFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps root as the ConstraintLayout itself rather than the parent;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.renderable_refresh_failed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableRefreshFailedBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that is reported.
    int id;
    missingId: {
      // error_refresh_text is checked before refresh_button, so if both are missing only
      // error_refresh_text is reported.
      id = R.id.error_refresh_text;
      DynamicTextView errorRefreshText = rootView.findViewById(id);
      if (errorRefreshText == null) {
        break missingId;
      }

      id = R.id.refresh_button;
      DynamicImageButton refreshButton = rootView.findViewById(id);
      if (refreshButton == null) {
        break missingId;
      }

      // This is the root, not a looked-up child, so it cannot be missing; it fails only with
      // ClassCastException when the root is not a ConstraintLayout.
      ConstraintLayout refreshFailedView = (ConstraintLayout) rootView;

      return new RenderableRefreshFailedBinding((ConstraintLayout) rootView, errorRefreshText,
          refreshButton, refreshFailedView);
    }
    // getResourceName gives a package:type/entry string, so a missing button yields a message
    // ending in id/refresh_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
