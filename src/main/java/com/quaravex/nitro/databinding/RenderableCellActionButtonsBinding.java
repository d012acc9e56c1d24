/*
 * Connects the renderable_cell_action_buttons layout to typed references for its eight child
 * views, held on a RenderableCellActionButtons root. Both inflate overloads end in bind. bind
 * finds each child by ID and stops at the first one it cannot find, reporting it by resource name.
 * When every child is present, bind builds the holder through the private constructor. Once built,
 * the object only hands back the same view references and keeps no other state.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellActionButtons;

public final class RenderableCellActionButtonsBinding implements ViewBinding {
  @NonNull
  private final RenderableCellActionButtons rootView;

  @NonNull
  public final DynamicTextView description;

  @NonNull
  public final DynamicTextView headline;

  @NonNull
  public final DynamicButton leftActionButton;

  @NonNull
  public final DynamicTextView leftActionButtonLabel;

  @NonNull
  public final DynamicButton rightActionButton;

  @NonNull
  public final DynamicTextView rightActionButtonLabel;

  @NonNull
  public final DynamicTextView title;

  /**
   * bind requires this guideline like the visible children, so a layout without view_guideline
   * fails binding even though the field is only a ConstraintLayout positioning helper.
   */
  @NonNull
  public final Guideline viewGuideline;

  private RenderableCellActionButtonsBinding(@NonNull RenderableCellActionButtons rootView,
      @NonNull DynamicTextView description, @NonNull DynamicTextView headline,
      @NonNull DynamicButton leftActionButton, @NonNull DynamicTextView leftActionButtonLabel,
      @NonNull DynamicButton rightActionButton, @NonNull DynamicTextView rightActionButtonLabel,
      @NonNull DynamicTextView title, @NonNull Guideline viewGuideline) {
    this.rootView = rootView;
    this.description = description;
    this.headline = headline;
    this.leftActionButton = leftActionButton;
    this.leftActionButtonLabel = leftActionButtonLabel;
    this.rightActionButton = rightActionButton;
    this.rightActionButtonLabel = rightActionButtonLabel;
    this.title = title;
    this.viewGuideline = viewGuideline;
  }

  @Override
  @NonNull
  public RenderableCellActionButtons getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellActionButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the inflated root gets no layout params from a parent, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellActionButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than
    // parent, which is what bind needs. parent is still passed so the root's layout attributes are
    // resolved against it, and attaching happens by hand below.
    View root = inflater.inflate(R.layout.renderable_cell_action_buttons, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellActionButtonsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the error.
    int id;
    // The checks run in field order and stop at the first missing view. For example, if headline
    // is absent, id holds R.id.headline at the break, and the message names headline even if later
    // views are also missing.
    missingId: {
      id = R.id.description;
      DynamicTextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.headline;
      DynamicTextView headline = rootView.findViewById(id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.leftActionButton;
      DynamicButton leftActionButton = rootView.findViewById(id);
      if (leftActionButton == null) {
        break missingId;
      }

      id = R.id.leftActionButtonLabel;
      DynamicTextView leftActionButtonLabel = rootView.findViewById(id);
      if (leftActionButtonLabel == null) {
        break missingId;
      }

      id = R.id.rightActionButton;
      DynamicButton rightActionButton = rootView.findViewById(id);
      if (rightActionButton == null) {
        break missingId;
      }

      id = R.id.rightActionButtonLabel;
      DynamicTextView rightActionButtonLabel = rootView.findViewById(id);
      if (rightActionButtonLabel == null) {
        break missingId;
      }

      id = R.id.title;
      DynamicTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.view_guideline;
      Guideline viewGuideline = rootView.findViewById(id);
      if (viewGuideline == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a RenderableCellActionButtons, even
      // when every child was found.
      return new RenderableCellActionButtonsBinding((RenderableCellActionButtons) rootView,
          description, headline, leftActionButton, leftActionButtonLabel, rightActionButton,
          rightActionButtonLabel, title, viewGuideline);
    }
    // getResourceName gives the package:type/entry form, so the message ends in something like
    // ":id/headline".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
