/*
 * Inflates the dynamic_action_view layout and holds typed references to its ten child views, so
 * callers reach them without repeated lookups. Both inflate overloads inflate the layout,
 * optionally add it to a parent, and pass the root to bind. bind looks up each child by id in a
 * fixed order and builds the instance through the private constructor. Every field is final and
 * set once, so a binding always matches the view tree it was built from. Callers that already hold
 * an inflated root can call bind directly.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicTextView;

/**
 * The LinearLayout root stays private and is reached through getRoot, while each child view is a
 * public final field that callers read directly.
 */
public final class DynamicActionViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DynamicButton actionButton;

  @NonNull
  public final CardView actionCardView;

  @NonNull
  public final ProgressBar actionProgress;

  @NonNull
  public final ProgressBar actionSpinner;

  @NonNull
  public final CardView downloadCardView;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final ImageView downloadProgressImage;

  @NonNull
  public final DynamicTextView operationStatus;

  @NonNull
  public final DynamicTextView textViewSubtitle;

  @NonNull
  public final DynamicTextView textViewTitle;

  /**
   * Private, so instances come only from bind, which passes the constructor views it has already
   * found under one root.
   */
  private DynamicActionViewBinding(@NonNull LinearLayout rootView,
      @NonNull DynamicButton actionButton, @NonNull CardView actionCardView,
      @NonNull ProgressBar actionProgress, @NonNull ProgressBar actionSpinner,
      @NonNull CardView downloadCardView, @NonNull ProgressBar downloadProgress,
      @NonNull ImageView downloadProgressImage, @NonNull DynamicTextView operationStatus,
      @NonNull DynamicTextView textViewSubtitle, @NonNull DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.actionCardView = actionCardView;
    this.actionProgress = actionProgress;
    this.actionSpinner = actionSpinner;
    this.downloadCardView = downloadCardView;
    this.downloadProgress = downloadProgress;
    this.downloadProgressImage = downloadProgressImage;
    this.operationStatus = operationStatus;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DynamicActionViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DynamicActionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from the parent without
    // attaching. The attachment happens just below, so bind always receives the layout root and
    // not the parent.
    View root = inflater.inflate(R.layout.dynamic_action_view, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DynamicActionViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each step sets id before calling findViewById, so a break leaves id holding the view that
    // failed. For example, if actionSpinner is absent, id is R.id.actionSpinner, and actionButton,
    // actionCardView and actionProgress were already found. findViewById searches the root and all
    // its descendants.
    missingId: {
      id = R.id.actionButton;
      DynamicButton actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.actionCardView;
      CardView actionCardView = rootView.findViewById(id);
      if (actionCardView == null) {
        break missingId;
      }

      id = R.id.actionProgress;
      ProgressBar actionProgress = rootView.findViewById(id);
      if (actionProgress == null) {
        break missingId;
      }

      id = R.id.actionSpinner;
      ProgressBar actionSpinner = rootView.findViewById(id);
      if (actionSpinner == null) {
        break missingId;
      }

      id = R.id.downloadCardView;
      CardView downloadCardView = rootView.findViewById(id);
      if (downloadCardView == null) {
        break missingId;
      }

      id = R.id.downloadProgress;
      ProgressBar downloadProgress = rootView.findViewById(id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.downloadProgressImage;
      ImageView downloadProgressImage = rootView.findViewById(id);
      if (downloadProgressImage == null) {
        break missingId;
      }

      id = R.id.operationStatus;
      DynamicTextView operationStatus = rootView.findViewById(id);
      if (operationStatus == null) {
        break missingId;
      }

      // The layout uses snake_case ids for the subtitle and title, and those ids map to the
      // camelCase fields.
      id = R.id.text_view_subtitle;
      DynamicTextView textViewSubtitle = rootView.findViewById(id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = rootView.findViewById(id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException instead of the missing-view exception.
      return new DynamicActionViewBinding((LinearLayout) rootView, actionButton, actionCardView,
          actionProgress, actionSpinner, downloadCardView, downloadProgress, downloadProgressImage,
          operationStatus, textViewSubtitle, textViewTitle);
    }
    // Reached only through a break. The numeric id is turned into its full resource name, so the
    // exception message names the absent view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
