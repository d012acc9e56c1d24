/*
 * Inflates the loading_indicator layout, whose root is a LoadingIndicator view that is also
 * exposed as the loadingIndicator field, and binds its progress bar and message text. The child
 * ids match those LoadingDialogBinding looks up. Only the root type differs, so bind follows the
 * same cast-then-lookup path and throws naming the first absent child.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.tools.LoadingIndicator;

public final class LoadingIndicatorBinding implements ViewBinding {
  @NonNull
  private final LoadingIndicator rootView;

  /**
   * Same object as the private root, so getRoot and loadingIndicator return one view.
   */
  @NonNull
  public final LoadingIndicator loadingIndicator;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textViewMessage;

  /**
   * Private; only bind constructs instances, after both children are found.
   */
  private LoadingIndicatorBinding(@NonNull LoadingIndicator rootView,
      @NonNull LoadingIndicator loadingIndicator, @NonNull ProgressBar progressBar,
      @NonNull TextView textViewMessage) {
    this.rootView = rootView;
    this.loadingIndicator = loadingIndicator;
    this.progressBar = progressBar;
    this.textViewMessage = textViewMessage;
  }

  @Override
  @NonNull
  public LoadingIndicator getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, supplies layout params only; attaching is done by the separate addView.
    View root = inflater.inflate(R.layout.loading_indicator, parent, false);
    // Callers must pass a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingIndicatorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Cast before id is assigned, so a root of another type throws ClassCastException, and that
      // path never reads the unassigned id.
      LoadingIndicator loadingIndicator = (LoadingIndicator) rootView;

      // Lookups run from the root down through its descendants; if progress_bar is absent, id
      // stays R.id.progress_bar when the block is left.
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

      // The root fills both the rootView and loadingIndicator parameters.
      return new LoadingIndicatorBinding((LoadingIndicator) rootView, loadingIndicator,
          progressBar, textViewMessage);
    }
    // Reached only via a break, with id set to the first child not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
