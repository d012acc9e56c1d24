/*
 * Inflates or wraps the renderable_cell_text layout, whose binding holds only the root
 * RenderableCellText and no child views. bind therefore needs no id lookups.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableCellText;

public final class RenderableCellTextBinding implements ViewBinding {
  @NonNull
  private final RenderableCellText rootView;

  private RenderableCellTextBinding(@NonNull RenderableCellText rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RenderableCellText getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only. addView below needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.renderable_cell_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellTextBinding bind(@NonNull View rootView) {
    // With no children to look up, this null check is the only failure path besides the cast. The
    // message is just "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a RenderableCellText.
    return new RenderableCellTextBinding((RenderableCellText) rootView);
  }
}
