/*
 * Wraps the renderable_view_stub layout, which exposes no child views; the binding holds only its
 * RenderableViewStub root, reached through getRoot.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableViewStub;

public final class RenderableViewStubBinding {
  @NonNull
  private final RenderableViewStub rootView;

  private RenderableViewStubBinding(@NonNull RenderableViewStub rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public RenderableViewStub getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableViewStubBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableViewStubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach here, so the root itself comes back for the cast in bind.
    View root = inflater.inflate(R.layout.renderable_view_stub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableViewStubBinding bind(@NonNull View rootView) {
    // With no lookups that could fail, this check is what turns a null root into a
    // NullPointerException named rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast is the only validation: a root of any other class throws ClassCastException.
    return new RenderableViewStubBinding((RenderableViewStub) rootView);
  }
}
