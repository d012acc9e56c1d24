/*
 * Binds a layout whose only element is its root RenderableButton, exposing it through getRoot and
 * again as rootElement. inflate creates the view and bind wraps it without any child lookup.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableButton;

public final class RenderableButtonBinding implements ViewBinding {
  @NonNull
  private final RenderableButton rootView;

  /**
   * Same object as rootView; the layout has no child views to bind.
   */
  @NonNull
  public final RenderableButton rootElement;

  private RenderableButtonBinding(@NonNull RenderableButton rootView,
      @NonNull RenderableButton rootElement) {
    this.rootView = rootView;
    this.rootElement = rootElement;
  }

  @Override
  @NonNull
  public RenderableButton getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses parent for layout params only; attaching is handled separately below.
    View root = inflater.inflate(R.layout.renderable_button, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableButtonBinding bind(@NonNull View rootView) {
    // With no child lookups, this check is the only way a null root is rejected, with a
    // NullPointerException whose message is rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view is not a RenderableButton.
    RenderableButton rootElement = (RenderableButton) rootView;
    return new RenderableButtonBinding((RenderableButton) rootView, rootElement);
  }
}
