/*
 * Binds the auto-login dialog layout, which has a title, a message and a progress bar under a
 * ConstraintLayout root. inflate creates the layout and optionally attaches it to a parent. bind
 * looks up the three views in a fixed order and throws a NullPointerException naming the first one
 * that is absent.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;

public final class DialogAutoLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView autoLoginDialogMessage;

  @NonNull
  public final TextView autoLoginDialogTitle;

  @NonNull
  public final ProgressBar progressBar;

  private DialogAutoLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView autoLoginDialogMessage, @NonNull TextView autoLoginDialogTitle,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.autoLoginDialogMessage = autoLoginDialogMessage;
    this.autoLoginDialogTitle = autoLoginDialogTitle;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAutoLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the view detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAutoLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that attachToParent alone decides whether addView runs; parent
    // must be non-null when it is true.
    View root = inflater.inflate(R.layout.dialog_auto_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAutoLoginBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.auto_login_dialog_message;
      TextView autoLoginDialogMessage = rootView.findViewById(id);
      if (autoLoginDialogMessage == null) {
        break missingId;
      }

      id = R.id.auto_login_dialog_title;
      TextView autoLoginDialogTitle = rootView.findViewById(id);
      if (autoLoginDialogTitle == null) {
        break missingId;
      }

      // Uses the same progressBar id as the full-screen web view layout, so both layouts can share
      // that id.
      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout with another root type throws
      // ClassCastException here.
      return new DialogAutoLoginBinding((ConstraintLayout) rootView, autoLoginDialogMessage,
          autoLoginDialogTitle, progressBar);
    }
    // Looks up the resource name for whichever id failed, so the message says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
