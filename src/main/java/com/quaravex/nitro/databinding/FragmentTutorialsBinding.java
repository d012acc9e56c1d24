/*
 * Inflates the fragment_tutorials layout, whose RelativeLayout root doubles as tutorialContent,
 * and binds its close, next and previous image buttons. inflate hands the root to bind. bind finds
 * the three buttons by id, uses the root itself for tutorialContent, and throws with the resource
 * name of the first button not found.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;

public final class FragmentTutorialsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton tutorialCloseButton;

  /**
   * Refers to the same RelativeLayout as the private root, so tutorialContent and getRoot return
   * one object.
   */
  @NonNull
  public final RelativeLayout tutorialContent;

  @NonNull
  public final ImageButton tutorialNextButton;

  @NonNull
  public final ImageButton tutorialPreviousButton;

  /**
   * Private; bind is the only caller, and it supplies the root twice, once as rootView and once as
   * tutorialContent.
   */
  private FragmentTutorialsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton tutorialCloseButton, @NonNull RelativeLayout tutorialContent,
      @NonNull ImageButton tutorialNextButton, @NonNull ImageButton tutorialPreviousButton) {
    this.rootView = rootView;
    this.tutorialCloseButton = tutorialCloseButton;
    this.tutorialContent = tutorialContent;
    this.tutorialNextButton = tutorialNextButton;
    this.tutorialPreviousButton = tutorialPreviousButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTutorialsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTutorialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attaching happens below, so bind always gets
    // the layout root.
    View root = inflater.inflate(R.layout.fragment_tutorials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTutorialsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Lookup order is close, next, previous, and the first one absent decides which name the
    // exception reports.
    missingId: {
      id = R.id.tutorial_close_button;
      ImageButton tutorialCloseButton = rootView.findViewById(id);
      if (tutorialCloseButton == null) {
        break missingId;
      }

      // tutorialContent is not looked up but cast from the root, so it needs no null check. A root
      // that is not a RelativeLayout throws ClassCastException here, before the next and previous
      // buttons are checked.
      RelativeLayout tutorialContent = (RelativeLayout) rootView;

      id = R.id.tutorial_next_button;
      ImageButton tutorialNextButton = rootView.findViewById(id);
      if (tutorialNextButton == null) {
        break missingId;
      }

      id = R.id.tutorial_previous_button;
      ImageButton tutorialPreviousButton = rootView.findViewById(id);
      if (tutorialPreviousButton == null) {
        break missingId;
      }

      // The root is passed both as rootView and as tutorialContent.
      return new FragmentTutorialsBinding((RelativeLayout) rootView, tutorialCloseButton,
          tutorialContent, tutorialNextButton, tutorialPreviousButton);
    }
    // Reached only after a break, with id holding the first button not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
