/*
 * Binds the renderable_empty_category_view layout, whose RenderableEmptyCategoryView root holds a
 * DynamicButton, a DynamicImageView and two DynamicTextViews. The inflate overloads inflate the
 * layout and hand the root to bind. bind resolves the four children in order and either returns a
 * holder with all of them or throws for the first one absent.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableEmptyCategoryView;

/**
 * Instances exist only through bind, so the four public view fields are never null once a holder
 * is returned.
 */
public final class RenderableEmptyCategoryViewBinding implements ViewBinding {
  @NonNull
  private final RenderableEmptyCategoryView rootView;

  @NonNull
  public final DynamicButton emptyViewButton;

  @NonNull
  public final DynamicTextView emptyViewDescription;

  @NonNull
  public final DynamicImageView emptyViewIcon;

  @NonNull
  public final DynamicTextView emptyViewTitle;

  private RenderableEmptyCategoryViewBinding(@NonNull RenderableEmptyCategoryView rootView,
      @NonNull DynamicButton emptyViewButton, @NonNull DynamicTextView emptyViewDescription,
      @NonNull DynamicImageView emptyViewIcon, @NonNull DynamicTextView emptyViewTitle) {
    this.rootView = rootView;
    this.emptyViewButton = emptyViewButton;
    this.emptyViewDescription = emptyViewDescription;
    this.emptyViewIcon = emptyViewIcon;
    this.emptyViewTitle = emptyViewTitle;
  }

  @Override
  @NonNull
  public RenderableEmptyCategoryView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableEmptyCategoryViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, which suits callers that add the view themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableEmptyCategoryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that the returned View is the layout root and not the
    // parent. The parent's layout params still apply when a parent is given.
    View root = inflater.inflate(R.layout.renderable_empty_category_view, parent, false);
    if (attachToParent) {
      // parent must be non-null here, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableEmptyCategoryViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Lookups run title last. If two views are missing, the exception reports whichever comes
    // first in this order, for example empty_view_button before empty_view_icon.
    missingId: {
      id = R.id.empty_view_button;
      DynamicButton emptyViewButton = rootView.findViewById(id);
      if (emptyViewButton == null) {
        break missingId;
      }

      id = R.id.empty_view_description;
      DynamicTextView emptyViewDescription = rootView.findViewById(id);
      if (emptyViewDescription == null) {
        break missingId;
      }

      id = R.id.empty_view_icon;
      DynamicImageView emptyViewIcon = rootView.findViewById(id);
      if (emptyViewIcon == null) {
        break missingId;
      }

      id = R.id.empty_view_title;
      DynamicTextView emptyViewTitle = rootView.findViewById(id);
      if (emptyViewTitle == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded. The cast throws ClassCastException if the root
      // is not a RenderableEmptyCategoryView.
      return new RenderableEmptyCategoryViewBinding((RenderableEmptyCategoryView) rootView,
          emptyViewButton, emptyViewDescription, emptyViewIcon, emptyViewTitle);
    }
    // getResourceName turns the failing id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
