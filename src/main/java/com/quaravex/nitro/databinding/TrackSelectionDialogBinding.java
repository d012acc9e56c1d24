/*
 * Gives typed access to the track_selection_dialog layout: a save button, a TabLayout, a ViewPager
 * and a title, with the root ConstraintLayout also stored as trackSelectionDialogViewRoot. inflate
 * creates the tree, optionally attaches it, and then calls bind. bind looks up the four children
 * by ID and throws a NullPointerException naming the first one missing. The binding only holds
 * references; it sets no adapters, listeners or text.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;

public final class TrackSelectionDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DynamicButton trackSelectionDialogSaveButton;

  @NonNull
  public final TabLayout trackSelectionDialogTabLayout;

  @NonNull
  public final ViewPager trackSelectionDialogViewPager;

  /**
   * Not found by ID: bind puts the root itself here, so this field and getRoot() are one object.
   */
  @NonNull
  public final ConstraintLayout trackSelectionDialogViewRoot;

  @NonNull
  public final TextView trackSelectionDialogViewTitle;

  private TrackSelectionDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull DynamicButton trackSelectionDialogSaveButton,
      @NonNull TabLayout trackSelectionDialogTabLayout,
      @NonNull ViewPager trackSelectionDialogViewPager,
      @NonNull ConstraintLayout trackSelectionDialogViewRoot,
      @NonNull TextView trackSelectionDialogViewTitle) {
    this.rootView = rootView;
    this.trackSelectionDialogSaveButton = trackSelectionDialogSaveButton;
    this.trackSelectionDialogTabLayout = trackSelectionDialogTabLayout;
    this.trackSelectionDialogViewPager = trackSelectionDialogViewPager;
    this.trackSelectionDialogViewRoot = trackSelectionDialogViewRoot;
    this.trackSelectionDialogViewTitle = trackSelectionDialogViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackSelectionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no parent-derived layout params and must be added by the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackSelectionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.track_selection_dialog, parent, false);
    // Attaching happens only after the inflater has returned, and a true flag requires a non-null
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackSelectionDialogBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is save button, tab layout, view pager, title; the ID of the first one missing
    // stays in id when the block is left.
    missingId: {
      id = R.id.track_selection_dialog_save_button;
      DynamicButton trackSelectionDialogSaveButton = rootView.findViewById(id);
      if (trackSelectionDialogSaveButton == null) {
        break missingId;
      }

      id = R.id.track_selection_dialog_tab_layout;
      TabLayout trackSelectionDialogTabLayout = rootView.findViewById(id);
      if (trackSelectionDialogTabLayout == null) {
        break missingId;
      }

      id = R.id.track_selection_dialog_view_pager;
      ViewPager trackSelectionDialogViewPager = rootView.findViewById(id);
      if (trackSelectionDialogViewPager == null) {
        break missingId;
      }

      // This cast sits between lookups but never breaks out; a root of another class throws
      // ClassCastException before the title is looked up.
      ConstraintLayout trackSelectionDialogViewRoot = (ConstraintLayout) rootView;

      id = R.id.track_selection_dialog_view_title;
      TextView trackSelectionDialogViewTitle = rootView.findViewById(id);
      if (trackSelectionDialogViewTitle == null) {
        break missingId;
      }

      return new TrackSelectionDialogBinding((ConstraintLayout) rootView,
          trackSelectionDialogSaveButton, trackSelectionDialogTabLayout,
          trackSelectionDialogViewPager, trackSelectionDialogViewRoot, trackSelectionDialogViewTitle);
    }
    // getResourceName yields a package:type/entry string, so a missing title would be reported by
    // its entry name track_selection_dialog_view_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
