/*
 * Binds the renderable_navigation_drawer layout: a RenderableNavigationDrawer root with a
 * DynamicNavigationView and a DynamicTextView under the platform id android.R.id.empty. Inflation
 * always ends in bind, which checks the navigation view first and the empty text second. It throws
 * a NullPointerException naming the first id not found, so a returned binding always has both
 * children.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicNavigationView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableNavigationDrawer;

public final class RenderableNavigationDrawerBinding implements ViewBinding {
  @NonNull
  private final RenderableNavigationDrawer rootView;

  @NonNull
  public final DynamicNavigationView dynamicNavigationView;

  @NonNull
  public final DynamicTextView empty;

  private RenderableNavigationDrawerBinding(@NonNull RenderableNavigationDrawer rootView,
      @NonNull DynamicNavigationView dynamicNavigationView, @NonNull DynamicTextView empty) {
    this.rootView = rootView;
    this.dynamicNavigationView = dynamicNavigationView;
    this.empty = empty;
  }

  @Override
  @NonNull
  public RenderableNavigationDrawer getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so no container layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps root as the drawer itself rather than the parent; attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.renderable_navigation_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableNavigationDrawerBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that is reported.
    int id;
    missingId: {
      // If both children are missing, only dynamic_navigation_view is reported, because the break
      // fires before the second lookup.
      id = R.id.dynamic_navigation_view;
      DynamicNavigationView dynamicNavigationView = rootView.findViewById(id);
      if (dynamicNavigationView == null) {
        break missingId;
      }

      // This id comes from the android package, so a miss here is reported as android:id/empty,
      // while the first lookup reports a name from the app's own resources.
      id = android.R.id.empty;
      DynamicTextView empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      // A root of another class fails this cast with ClassCastException.
      return new RenderableNavigationDrawerBinding((RenderableNavigationDrawer) rootView,
          dynamicNavigationView, empty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
