/*
 * Binds the renderable_cell_checkbox layout to its RenderableCellCheckbox root and three required
 * children: a check box, a subtitle text view and a switch. inflate creates the view tree and
 * hands its root to bind. bind looks up the children in a fixed order, then either constructs the
 * holder or throws for the first child it cannot find.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicCheckBox;
import com.quaravex.nitro.templates.DynamicSwitch;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellCheckbox;

public final class RenderableCellCheckboxBinding implements ViewBinding {
  @NonNull
  private final RenderableCellCheckbox rootView;

  @NonNull
  public final DynamicCheckBox checkbox;

  @NonNull
  public final DynamicTextView textViewSubtitle;

  @NonNull
  public final DynamicSwitch toggle;

  private RenderableCellCheckboxBinding(@NonNull RenderableCellCheckbox rootView,
      @NonNull DynamicCheckBox checkbox, @NonNull DynamicTextView textViewSubtitle,
      @NonNull DynamicSwitch toggle) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.textViewSubtitle = textViewSubtitle;
    this.toggle = toggle;
  }

  @Override
  @NonNull
  public RenderableCellCheckbox getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false resolves the root's layout params against parent but
    // returns the inflated root itself, which bind needs.
    View root = inflater.inflate(R.layout.renderable_cell_checkbox, parent, false);
    // Requires a non-null parent when attachToParent is true; otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellCheckboxBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the error.
    int id;
    // The lookup order is checkbox, text_view_subtitle, toggle. If both the subtitle and the
    // toggle are missing, only text_view_subtitle is reported, because the block is left at the
    // first failure.
    missingId: {
      id = R.id.checkbox;
      DynamicCheckBox checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.text_view_subtitle;
      DynamicTextView textViewSubtitle = rootView.findViewById(id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.toggle;
      DynamicSwitch toggle = rootView.findViewById(id);
      if (toggle == null) {
        break missingId;
      }

      // A root that is not a RenderableCellCheckbox throws ClassCastException here, after all
      // three children were found.
      return new RenderableCellCheckboxBinding((RenderableCellCheckbox) rootView, checkbox,
          textViewSubtitle, toggle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
