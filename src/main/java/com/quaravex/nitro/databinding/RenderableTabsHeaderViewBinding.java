/*
 * Binds the renderable_tabs_header_view layout, a RenderableTabsHeaderView root with left and
 * right DynamicImageButtons, a Guideline, a CustomViewPager and a DynamicTabLayout. inflate
 * creates the tree and passes the root to bind, which resolves each child by ID in turn and throws
 * on the first one missing. The root is exposed both through getRoot and through the container
 * field.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.CustomViewPager;
import com.quaravex.nitro.templates.DynamicImageButton;
import com.quaravex.nitro.templates.DynamicTabLayout;
import com.quaravex.nitro.templates.RenderableTabsHeaderView;

public final class RenderableTabsHeaderViewBinding implements ViewBinding {
  @NonNull
  private final RenderableTabsHeaderView rootView;

  @NonNull
  public final DynamicImageButton buttonActionLeft;

  @NonNull
  public final DynamicImageButton buttonActionRight;

  /**
   * Same object as rootView. bind fills it by casting the root rather than by an ID lookup, so it
   * can never be reported missing.
   */
  @NonNull
  public final RenderableTabsHeaderView container;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final CustomViewPager pager;

  @NonNull
  public final DynamicTabLayout tabLayoutContainer;

  private RenderableTabsHeaderViewBinding(@NonNull RenderableTabsHeaderView rootView,
      @NonNull DynamicImageButton buttonActionLeft,
      @NonNull DynamicImageButton buttonActionRight, @NonNull RenderableTabsHeaderView container,
      @NonNull Guideline guideline, @NonNull CustomViewPager pager,
      @NonNull DynamicTabLayout tabLayoutContainer) {
    this.rootView = rootView;
    this.buttonActionLeft = buttonActionLeft;
    this.buttonActionRight = buttonActionRight;
    this.container = container;
    this.guideline = guideline;
    this.pager = pager;
    this.tabLayoutContainer = tabLayoutContainer;
  }

  @Override
  @NonNull
  public RenderableTabsHeaderView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableTabsHeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableTabsHeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment happens through addView, which needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.renderable_tabs_header_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableTabsHeaderViewBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes its ID into id before searching, so breaking out of this block leaves id
    // naming the view that was not found.
    missingId: {
      id = R.id.button_action_left;
      DynamicImageButton buttonActionLeft = rootView.findViewById(id);
      if (buttonActionLeft == null) {
        break missingId;
      }

      id = R.id.button_action_right;
      DynamicImageButton buttonActionRight = rootView.findViewById(id);
      if (buttonActionRight == null) {
        break missingId;
      }

      // At this step id still holds R.id.button_action_right, but no break can happen here, so
      // that value is never reported for this step.
      RenderableTabsHeaderView container = (RenderableTabsHeaderView) rootView;

      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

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

      return new RenderableTabsHeaderViewBinding((RenderableTabsHeaderView) rootView,
          buttonActionLeft, buttonActionRight, container, guideline, pager, tabLayoutContainer);
    }
    // For example, with both buttons and the guideline found but no pager, id is R.id.pager and
    // its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
