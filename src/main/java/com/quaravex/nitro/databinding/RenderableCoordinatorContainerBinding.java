/*
 * Inflates or wraps the renderable_coordinator_container layout. It exposes the root
 * RenderableCoordinatorContainer and two RenderableFrameLayout children, one under bodyContainer
 * and one under headerContainer. inflate always passes through bind. bind checks the body before
 * the header, then either builds the binding or throws naming the first id not found.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableCoordinatorContainer;
import com.quaravex.nitro.templates.RenderableFrameLayout;

public final class RenderableCoordinatorContainerBinding implements ViewBinding {
  @NonNull
  private final RenderableCoordinatorContainer rootView;

  /**
   * Both containers share the type RenderableFrameLayout, so only the ids bodyContainer and
   * headerContainer keep them apart.
   */
  @NonNull
  public final RenderableFrameLayout bodyContainer;

  @NonNull
  public final RenderableFrameLayout headerContainer;

  private RenderableCoordinatorContainerBinding(@NonNull RenderableCoordinatorContainer rootView,
      @NonNull RenderableFrameLayout bodyContainer,
      @NonNull RenderableFrameLayout headerContainer) {
    this.rootView = rootView;
    this.bodyContainer = bodyContainer;
    this.headerContainer = headerContainer;
  }

  @Override
  @NonNull
  public RenderableCoordinatorContainer getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCoordinatorContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCoordinatorContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. A true attachToParent needs a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.renderable_coordinator_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCoordinatorContainerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.bodyContainer;
      RenderableFrameLayout bodyContainer = (RenderableFrameLayout) rootView.findViewById(id);
      if (bodyContainer == null) {
        break missingId;
      }

      // Checked only after bodyContainer was found. If both are missing, only bodyContainer is
      // reported.
      id = R.id.headerContainer;
      RenderableFrameLayout headerContainer = (RenderableFrameLayout) rootView.findViewById(id);
      if (headerContainer == null) {
        break missingId;
      }

      // The root must itself be a RenderableCoordinatorContainer, or this cast throws.
      return new RenderableCoordinatorContainerBinding((RenderableCoordinatorContainer) rootView,
          bodyContainer, headerContainer);
    }
    // Example: a layout lacking only headerContainer passes the body lookup and breaks here with
    // id set to R.id.headerContainer. getResourceName then gives its full package:id/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
