/*
 * Binds the renderable_overlay_banner layout, a RenderableOverlayBanner root with a DynamicButton
 * and a DynamicTextView. Inflation always ends in bind, which finds banner_button then
 * text_view_title beneath the root. It either returns a binding holding both or throws a
 * NullPointerException naming the first id that was not found.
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
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableOverlayBanner;

public final class RenderableOverlayBannerBinding implements ViewBinding {
  @NonNull
  private final RenderableOverlayBanner rootView;

  @NonNull
  public final DynamicButton bannerButton;

  @NonNull
  public final DynamicTextView textViewTitle;

  private RenderableOverlayBannerBinding(@NonNull RenderableOverlayBanner rootView,
      @NonNull DynamicButton bannerButton, @NonNull DynamicTextView textViewTitle) {
    this.rootView = rootView;
    this.bannerButton = bannerButton;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public RenderableOverlayBanner getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableOverlayBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates unattached with no parent, so no container layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableOverlayBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps root as the banner itself rather than the parent; attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.renderable_overlay_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableOverlayBannerBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that is reported.
    int id;
    missingId: {
      // The ids are snake_case while the fields are camelCase, so a missing bannerButton is
      // reported as id/banner_button; if both are missing, only that one is named.
      id = R.id.banner_button;
      DynamicButton bannerButton = rootView.findViewById(id);
      if (bannerButton == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = rootView.findViewById(id);
      if (textViewTitle == null) {
        break missingId;
      }

      // A root that is not a RenderableOverlayBanner fails this cast with ClassCastException.
      return new RenderableOverlayBannerBinding((RenderableOverlayBanner) rootView, bannerButton,
          textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
