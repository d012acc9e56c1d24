/*
 * Wraps the renderable_web_view layout: a RenderableWebView root containing a CustomWebView with
 * id web_view. bind casts the root, looks up that one child, and throws a NullPointerException
 * naming web_view if it is absent. renderableWebView and getRoot both return the root.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.CustomWebView;
import com.quaravex.nitro.templates.RenderableWebView;

public final class RenderableWebViewBinding {
  @NonNull
  private final RenderableWebView rootView;

  @NonNull
  public final RenderableWebView renderableWebView;

  @NonNull
  public final CustomWebView webView;

  private RenderableWebViewBinding(@NonNull RenderableWebView rootView,
      @NonNull RenderableWebView renderableWebView, @NonNull CustomWebView webView) {
    this.rootView = rootView;
    this.renderableWebView = renderableWebView;
    this.webView = webView;
  }

  @NonNull
  public RenderableWebView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the returned view is the RenderableWebView root rather than the
    // parent.
    View root = inflater.inflate(R.layout.renderable_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableWebViewBinding bind(@NonNull View rootView) {
    // The root cast comes before the child lookup, so a root of the wrong class throws
    // ClassCastException before web_view is searched for.
    RenderableWebView renderableWebView = (RenderableWebView) rootView;

    int id = R.id.web_view;
    CustomWebView webView = (CustomWebView) rootView.findViewById(id);
    // With only one required child, a single check takes the place of the labelled block the other
    // layouts use.
    if (webView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new RenderableWebViewBinding((RenderableWebView) rootView, renderableWebView, webView);
  }
}
