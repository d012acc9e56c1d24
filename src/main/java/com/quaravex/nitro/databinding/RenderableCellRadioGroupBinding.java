/*
 * Inflates or wraps the renderable_cell_radio_group layout. It exposes the root
 * RenderableCellRadioGroup, a DynamicButton, a DynamicRadioGroup and two DynamicTextView children.
 * inflate hands the new view to bind. bind checks the four children in a fixed order and either
 * builds the binding or throws naming the first missing one.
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
import com.quaravex.nitro.templates.DynamicRadioGroup;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellRadioGroup;

public final class RenderableCellRadioGroupBinding implements ViewBinding {
  @NonNull
  private final RenderableCellRadioGroup rootView;

  @NonNull
  public final DynamicButton buttonPositive;

  @NonNull
  public final DynamicRadioGroup dynamicRadioGroup;

  @NonNull
  public final DynamicTextView textViewSubtitle;

  @NonNull
  public final DynamicTextView textViewTitle;

  private RenderableCellRadioGroupBinding(@NonNull RenderableCellRadioGroup rootView,
      @NonNull DynamicButton buttonPositive, @NonNull DynamicRadioGroup dynamicRadioGroup,
      @NonNull DynamicTextView textViewSubtitle, @NonNull DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.buttonPositive = buttonPositive;
    this.dynamicRadioGroup = dynamicRadioGroup;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public RenderableCellRadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellRadioGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellRadioGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching happens below, and it needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.renderable_cell_radio_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellRadioGroupBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.button_positive;
      DynamicButton buttonPositive = (DynamicButton) rootView.findViewById(id);
      if (buttonPositive == null) {
        break missingId;
      }

      // Lookups run as button, radio group, subtitle, then title. That order decides which id is
      // reported when more than one is missing.
      id = R.id.dynamicRadioGroup;
      DynamicRadioGroup dynamicRadioGroup = (DynamicRadioGroup) rootView.findViewById(id);
      if (dynamicRadioGroup == null) {
        break missingId;
      }

      id = R.id.text_view_subtitle;
      DynamicTextView textViewSubtitle = (DynamicTextView) rootView.findViewById(id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = (DynamicTextView) rootView.findViewById(id);
      if (textViewTitle == null) {
        break missingId;
      }

      // Reached only after all four lookups return non-null. The root must itself be a
      // RenderableCellRadioGroup, or the cast throws.
      return new RenderableCellRadioGroupBinding((RenderableCellRadioGroup) rootView,
          buttonPositive, dynamicRadioGroup, textViewSubtitle, textViewTitle);
    }
    // Example: with text_view_subtitle and text_view_title both missing, id holds
    // R.id.text_view_subtitle at the break, so only the subtitle is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
