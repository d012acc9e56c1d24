/*
 * Binds the renderable_search_result_layout tree: a RenderableConstraintLayout root with a back
 * ImageButton, a RenderableFrameLayout container, a Guideline and a CustomSearchView. inflate
 * builds the views and passes the root to bind, which looks up each required child by ID in a
 * fixed order and fails on the first one absent. The root is exposed twice, through getRoot and
 * through parentLayout, and both refer to the same object.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.CustomSearchView;
import com.quaravex.nitro.templates.RenderableConstraintLayout;
import com.quaravex.nitro.templates.RenderableFrameLayout;

public final class RenderableSearchResultLayoutBinding implements ViewBinding {
  @NonNull
  private final RenderableConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final RenderableFrameLayout container;

  @NonNull
  public final Guideline guideline;

  /**
   * Same instance as rootView. bind takes it from the root view itself rather than from an ID
   * lookup, so it can never be reported missing.
   */
  @NonNull
  public final RenderableConstraintLayout parentLayout;

  @NonNull
  public final CustomSearchView searchView;

  private RenderableSearchResultLayoutBinding(@NonNull RenderableConstraintLayout rootView,
      @NonNull ImageButton buttonBack, @NonNull RenderableFrameLayout container,
      @NonNull Guideline guideline, @NonNull RenderableConstraintLayout parentLayout,
      @NonNull CustomSearchView searchView) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.container = container;
    this.guideline = guideline;
    this.parentLayout = parentLayout;
    this.searchView = searchView;
  }

  @Override
  @NonNull
  public RenderableConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableSearchResultLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableSearchResultLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_search_result_layout, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableSearchResultLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its ID in id, so a break out of this block leaves id naming the
    // missing view. For example, if button_back is found but container is not, the message names
    // the resource entry for R.id.container.
    missingId: {
      id = R.id.button_back;
      ImageButton buttonBack = rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.container;
      RenderableFrameLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      RenderableConstraintLayout parentLayout = (RenderableConstraintLayout) rootView;

      id = R.id.search_view;
      CustomSearchView searchView = rootView.findViewById(id);
      if (searchView == null) {
        break missingId;
      }

      return new RenderableSearchResultLayoutBinding((RenderableConstraintLayout) rootView,
          buttonBack, container, guideline, parentLayout, searchView);
    }
    // getResourceName turns the int ID into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
