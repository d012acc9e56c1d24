/*
 * Wraps the renderable_rss_feed_list layout, whose root is itself a RenderableRSSFeedList with no
 * child views to look up, so the binding holds only that root. Both inflate overloads end in bind,
 * and bind also accepts a view that was inflated elsewhere.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableRSSFeedList;

public final class RenderableRssFeedListBinding implements ViewBinding {
  @NonNull
  private final RenderableRSSFeedList rootView;

  private RenderableRssFeedListBinding(@NonNull RenderableRSSFeedList rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RenderableRSSFeedList getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableRssFeedListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableRssFeedListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent still supplies layout params even though attachToRoot is false. Attaching
    // is done separately below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.renderable_rss_feed_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableRssFeedListBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type makes this cast throw ClassCastException.
    return new RenderableRssFeedListBinding((RenderableRSSFeedList) rootView);
  }
}
