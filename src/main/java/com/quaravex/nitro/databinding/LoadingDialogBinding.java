/*
 * Inflates the loading_dialog layout, whose LinearLayout root is also exposed as loadingIndicator,
 * and binds its progress bar and message text. inflate passes the root to bind, which casts the
 * root and then looks up progress_bar and text_view_message. bind throws naming the first one
 * absent.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;

public final class LoadingDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the private root; it is not a separate child view.
   */
  @NonNull
  public final LinearLayout loadingIndicator;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textViewMessage;

  /**
   * Private, so a binding exists only after bind found both child views.
   */
  private LoadingDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout loadingIndicator, @NonNull ProgressBar progressBar,
      @NonNull TextView textViewMessage) {
    this.rootView = rootView;
    this.loadingIndicator = loadingIndicator;
    this.progressBar = progressBar;
    this.textViewMessage = textViewMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only, and the separate addView below handles attaching.
    View root = inflater.inflate(R.layout.loading_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a LinearLayout throws ClassCastException
      // before id is ever set; that path never reads id.
      LinearLayout loadingIndicator = (LinearLayout) rootView;

      // If progress_bar is present but text_view_message is absent, the break leaves id as
      // R.id.text_view_message.
      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.text_view_message;
      TextView textViewMessage = rootView.findViewById(id);
      if (textViewMessage == null) {
        break missingId;
      }

      // The root object fills both the rootView and loadingIndicator slots.
      return new LoadingDialogBinding((LinearLayout) rootView, loadingIndicator, progressBar,
          textViewMessage);
    }
    // Resolves the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
