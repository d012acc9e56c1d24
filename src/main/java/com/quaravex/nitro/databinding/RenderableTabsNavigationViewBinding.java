/*
 * Binds the renderable_tabs_navigation_view layout, a RenderableTabsNavigationView root holding a
 * CustomViewPager, a DynamicTabLayout and an underline View. bind resolves the three children by
 * ID, throws on the first one missing, and exposes the root a second time as container.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.CustomViewPager;
import com.quaravex.nitro.templates.DynamicTabLayout;
import com.quaravex.nitro.templates.RenderableTabsNavigationView;

public final class RenderableTabsNavigationViewBinding implements ViewBinding {
  @NonNull
  private final RenderableTabsNavigationView rootView;

  @NonNull
  public final RenderableTabsNavigationView container;

  @NonNull
  public final CustomViewPager pager;

  @NonNull
  public final DynamicTabLayout tabLayoutContainer;

  /**
   * Typed as a plain View, so only base View members are reachable without a cast.
   */
  @NonNull
  public final View tabsUnderline;

  private RenderableTabsNavigationViewBinding(@NonNull RenderableTabsNavigationView rootView,
      @NonNull RenderableTabsNavigationView container, @NonNull CustomViewPager pager,
      @NonNull DynamicTabLayout tabLayoutContainer, @NonNull View tabsUnderline) {
    this.rootView = rootView;
    this.container = container;
    this.pager = pager;
    this.tabLayoutContainer = tabLayoutContainer;
    this.tabsUnderline = tabsUnderline;
  }

  @Override
  @NonNull
  public RenderableTabsNavigationView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableTabsNavigationViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableTabsNavigationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent is needed when attachToParent is true, because addView is called on it.
    View root = inflater.inflate(R.layout.renderable_tabs_navigation_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableTabsNavigationViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This root cast comes first, before id is assigned. It can fail only with
      // ClassCastException, never through the break path, so id is always set before any break.
      RenderableTabsNavigationView container = (RenderableTabsNavigationView) rootView;

      id = R.id.pager;
      CustomViewPager pager = rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tab_layout_container;
      DynamicTabLayout tabLayoutContainer = rootView.findViewById(id);
      if (tabLayoutContainer == null) {
        break missingId;
      }

      id = R.id.tabs_underline;
      View tabsUnderline = rootView.findViewById(id);
      if (tabsUnderline == null) {
        break missingId;
      }

      // Both rootView and container receive the same root object.
      return new RenderableTabsNavigationViewBinding((RenderableTabsNavigationView) rootView,
          container, pager, tabLayoutContainer, tabsUnderline);
    }
    // With pager and tab layout found but tabs_underline missing, id here is R.id.tabs_underline
    // and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
