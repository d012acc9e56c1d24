/*
 * Binds the renderable_scroll_view layout: a RenderableScrollView root holding one
 * RenderableLinearLayout child with ID scrollviewContent, exposed as a public field so callers can
 * add content to it. inflate creates the view tree and hands it to bind, which resolves the child
 * and builds the binding.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableLinearLayout;
import com.quaravex.nitro.templates.RenderableScrollView;

public final class RenderableScrollViewBinding implements ViewBinding {
  @NonNull
  private final RenderableScrollView rootView;

  @NonNull
  public final RenderableLinearLayout scrollviewContent;

  private RenderableScrollViewBinding(@NonNull RenderableScrollView rootView,
      @NonNull RenderableLinearLayout scrollviewContent) {
    this.rootView = rootView;
    this.scrollviewContent = scrollviewContent;
  }

  @Override
  @NonNull
  public RenderableScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableScrollViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableScrollViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets it shape the layout params without adding
    // the view. The optional addView below then adds it only once.
    View root = inflater.inflate(R.layout.renderable_scroll_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableScrollViewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup jump straight to the error path, with id still
    // holding the ID that was not found.
    missingId: {
      id = R.id.scrollviewContent;
      RenderableLinearLayout scrollviewContent = rootView.findViewById(id);
      if (scrollviewContent == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given view is not a RenderableScrollView.
      return new RenderableScrollViewBinding((RenderableScrollView) rootView, scrollviewContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
