/*
 * Binds the bottom navigation layout: the root container, a Material BottomNavigationView used as
 * the tab bar, and a FrameLayout that holds tab content. Either inflate overload builds the layout
 * and passes its root to bind, or bind wraps a tree inflated elsewhere. bind casts the root, then
 * looks up the two children and throws naming the first one that is absent.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableBottomNavigationView;

public final class RenderableBottomNavigationViewBinding implements ViewBinding {
  @NonNull
  private final RenderableBottomNavigationView rootView;

  /**
   * Same object as rootView, filled by casting the root in bind.
   */
  @NonNull
  public final RenderableBottomNavigationView container;

  @NonNull
  public final BottomNavigationView tabBar;

  @NonNull
  public final FrameLayout tabContainer;

  private RenderableBottomNavigationViewBinding(
      @NonNull RenderableBottomNavigationView rootView,
      @NonNull RenderableBottomNavigationView container, @NonNull BottomNavigationView tabBar,
      @NonNull FrameLayout tabContainer) {
    this.rootView = rootView;
    this.container = container;
    this.tabBar = tabBar;
    this.tabContainer = tabContainer;
  }

  @Override
  @NonNull
  public RenderableBottomNavigationView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so no container layout params are applied and the root stays
   * detached.
   */
  @NonNull
  public static RenderableBottomNavigationViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableBottomNavigationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded, so the inflater uses parent only for layout params and
    // returns the layout root itself.
    View root = inflater.inflate(R.layout.renderable_bottom_navigation_view, parent, false);
    // Requires a non-null parent whenever attachToParent is true; otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableBottomNavigationViewBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a RenderableBottomNavigationView throws
      // ClassCastException even if both children exist.
      RenderableBottomNavigationView container = (RenderableBottomNavigationView) rootView;

      id = R.id.tab_bar;
      // Searches rootView and its descendants; null means the tree has no view with this id.
      BottomNavigationView tabBar = rootView.findViewById(id);
      if (tabBar == null) {
        break missingId;
      }

      id = R.id.tab_container;
      FrameLayout tabContainer = rootView.findViewById(id);
      if (tabContainer == null) {
        break missingId;
      }

      // Only reached once both children were found.
      return new RenderableBottomNavigationViewBinding((RenderableBottomNavigationView) rootView,
          container, tabBar, tabContainer);
    }
    // id holds the id of the lookup that failed, e.g. R.id.tab_container when only the tab bar
    // exists.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
