/*
 * Binds the cell layout with an action button on the right, giving typed access to the button, an
 * image view, a subtitle and a title. Either inflate overload builds the layout and passes its
 * root to bind, or bind wraps an existing tree. bind checks the four children in a fixed order,
 * throws naming the first one that is missing, and casts the root only once all are found.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellActionButtonRight;

public final class RenderableCellActionButtonRightBinding implements ViewBinding {
  @NonNull
  private final RenderableCellActionButtonRight rootView;

  @NonNull
  public final DynamicButton buttonAction;

  @NonNull
  public final DynamicImageView imageView;

  @NonNull
  public final DynamicTextView textViewSubtitle;

  @NonNull
  public final DynamicTextView textViewTitle;

  private RenderableCellActionButtonRightBinding(@NonNull RenderableCellActionButtonRight rootView,
      @NonNull DynamicButton buttonAction, @NonNull DynamicImageView imageView,
      @NonNull DynamicTextView textViewSubtitle, @NonNull DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.buttonAction = buttonAction;
    this.imageView = imageView;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public RenderableCellActionButtonRight getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so no container layout params are applied and the root stays
   * detached.
   */
  @NonNull
  public static RenderableCellActionButtonRightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellActionButtonRightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the inflater returns the layout root; the parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.renderable_cell_action_button_right, parent, false);
    // parent must be non-null when attachToParent is true, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellActionButtonRightBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookups run in this order: button, image, subtitle, title; only the first missing one is
    // reported, even if several are absent.
    missingId: {
      id = R.id.button_action;
      DynamicButton buttonAction = rootView.findViewById(id);
      if (buttonAction == null) {
        break missingId;
      }

      id = R.id.image_view;
      DynamicImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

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

      // Reached only when all four children were found; the cast throws ClassCastException if the
      // root is not a RenderableCellActionButtonRight.
      return new RenderableCellActionButtonRightBinding((RenderableCellActionButtonRight) rootView,
          buttonAction, imageView, textViewSubtitle, textViewTitle);
    }
    // Resolves the id left by the failed lookup to its resource name, e.g. R.id.text_view_subtitle
    // when the subtitle is absent, and puts that name in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
