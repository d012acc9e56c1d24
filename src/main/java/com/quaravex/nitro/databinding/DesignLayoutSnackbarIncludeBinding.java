/*
 * Binds the included snackbar layout, whose root is a CustomSnackbarContentLayout holding an
 * action button and a text view. inflate creates the layout detached and attaches it only on
 * request. bind looks up the two children by id and uses the root itself as the content view.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.CustomSnackbarContentLayout;
import com.quaravex.nitro.R;

public final class DesignLayoutSnackbarIncludeBinding implements ViewBinding {
  @NonNull
  private final CustomSnackbarContentLayout rootView;

  @NonNull
  public final Button snackbarAction;

  @NonNull
  public final CustomSnackbarContentLayout snackbarContent;

  @NonNull
  public final TextView snackbarText;

  private DesignLayoutSnackbarIncludeBinding(@NonNull CustomSnackbarContentLayout rootView,
      @NonNull Button snackbarAction, @NonNull CustomSnackbarContentLayout snackbarContent,
      @NonNull TextView snackbarText) {
    this.rootView = rootView;
    this.snackbarAction = snackbarAction;
    this.snackbarContent = snackbarContent;
    this.snackbarText = snackbarText;
  }

  @Override
  @NonNull
  public CustomSnackbarContentLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DesignLayoutSnackbarIncludeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the view detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DesignLayoutSnackbarIncludeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that attachToParent alone decides whether addView runs; parent
    // must be non-null when it is true.
    View root = inflater.inflate(R.layout.design_layout_snackbar_include, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DesignLayoutSnackbarIncludeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.snackbar_action;
      Button snackbarAction = rootView.findViewById(id);
      if (snackbarAction == null) {
        break missingId;
      }

      // The content view is the root itself, so there is no lookup and it cannot be missing; a
      // root of another type throws ClassCastException here.
      CustomSnackbarContentLayout snackbarContent = (CustomSnackbarContentLayout) rootView;

      id = R.id.snackbar_text;
      TextView snackbarText = rootView.findViewById(id);
      if (snackbarText == null) {
        break missingId;
      }

      return new DesignLayoutSnackbarIncludeBinding((CustomSnackbarContentLayout) rootView,
          snackbarAction, snackbarContent, snackbarText);
    }
    // Reports the first missing child by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
