/*
 * Wraps the renderable_image_view layout, whose root is itself the only bound view, so rootElement
 * and getRoot return the same RenderableImageView object. There are no child lookups, so bind
 * cannot fail on a missing id; it only rejects null and casts.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableImageView;

public final class RenderableImageViewBinding implements ViewBinding {
  @NonNull
  private final RenderableImageView rootView;

  @NonNull
  public final RenderableImageView rootElement;

  private RenderableImageViewBinding(@NonNull RenderableImageView rootView,
      @NonNull RenderableImageView rootElement) {
    this.rootView = rootView;
    this.rootElement = rootElement;
  }

  @Override
  @NonNull
  public RenderableImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableImageViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps root as the inflated view rather than the parent;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.renderable_image_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableImageViewBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast and be stored in both fields; here it
    // fails at once with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A view of any other class makes this cast throw ClassCastException.
    RenderableImageView rootElement = (RenderableImageView) rootView;
    return new RenderableImageViewBinding((RenderableImageView) rootView, rootElement);
  }
}
