/*
 * Wraps the dynamic_radio_button layout, whose root is itself a RadioButton, so the binding has no
 * children to look up. inflate creates the view and passes it to bind, which only checks for null
 * and casts. As a result, the root and the radioButton field point to the same object.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;

public final class DynamicRadioButtonBinding implements ViewBinding {
  @NonNull
  private final RadioButton rootView;

  @NonNull
  public final RadioButton radioButton;

  private DynamicRadioButtonBinding(@NonNull RadioButton rootView,
      @NonNull RadioButton radioButton) {
    this.rootView = rootView;
    this.radioButton = radioButton;
  }

  @Override
  @NonNull
  public RadioButton getRoot() {
    return rootView;
  }

  @NonNull
  public static DynamicRadioButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DynamicRadioButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dynamic_radio_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DynamicRadioButtonBinding bind(@NonNull View rootView) {
    // Explicit check, because bind calls no method on the view, and casting null would succeed and
    // let null through.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The radioButton field is the root itself. A root that is not a RadioButton throws
    // ClassCastException here.
    RadioButton radioButton = (RadioButton) rootView;

    return new DynamicRadioButtonBinding((RadioButton) rootView, radioButton);
  }
}
