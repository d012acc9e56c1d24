/*
 * Wraps the renderable_text_view layout, whose root is a single RenderableTextView with no
 * children to look up. The binding stores that root twice, as rootView and as rootElement.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableTextView;

public final class RenderableTextViewBinding implements ViewBinding {
  @NonNull
  private final RenderableTextView rootView;

  @NonNull
  public final RenderableTextView rootElement;

  private RenderableTextViewBinding(@NonNull RenderableTextView rootView,
      @NonNull RenderableTextView rootElement) {
    this.rootView = rootView;
    this.rootElement = rootElement;
  }

  @Override
  @NonNull
  public RenderableTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableTextViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableTextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView runs only when attachToParent is true, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.renderable_text_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableTextViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // rootElement is the root cast, not a child lookup, so it is the same object getRoot returns.
    // A root that is not a RenderableTextView makes this cast throw ClassCastException.
    RenderableTextView rootElement = (RenderableTextView) rootView;

    return new RenderableTextViewBinding((RenderableTextView) rootView, rootElement);
  }
}
