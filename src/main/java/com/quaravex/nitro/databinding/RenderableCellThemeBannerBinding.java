/*
 * Inflates or wraps the renderable_cell_theme_banner layout. It exposes the root
 * RenderableCellThemeBanner, a RealtimeBlurView, a RenderableCardView used as the button, a
 * TextView for its label and a DynamicImageView. inflate always ends in bind. bind verifies the
 * four children in order and either returns a binding holding them or throws with the first
 * missing id.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.github.mmin18.widget.RealtimeBlurView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.RenderableCardView;
import com.quaravex.nitro.templates.RenderableCellThemeBanner;

public final class RenderableCellThemeBannerBinding implements ViewBinding {
  @NonNull
  private final RenderableCellThemeBanner rootView;

  @NonNull
  public final RealtimeBlurView blurView;

  @NonNull
  public final RenderableCardView button;

  /**
   * Typed as a plain TextView, so any TextView subclass carrying button_text passes the cast in
   * bind.
   */
  @NonNull
  public final TextView buttonText;

  @NonNull
  public final DynamicImageView imageView;

  private RenderableCellThemeBannerBinding(@NonNull RenderableCellThemeBanner rootView,
      @NonNull RealtimeBlurView blurView, @NonNull RenderableCardView button,
      @NonNull TextView buttonText, @NonNull DynamicImageView imageView) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.button = button;
    this.buttonText = buttonText;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public RenderableCellThemeBanner getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellThemeBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellThemeBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only. attachToParent true requires a non-null parent,
    // since addView is called on it.
    View root = inflater.inflate(R.layout.renderable_cell_theme_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellThemeBannerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.blur_view;
      // The blur view is checked first, so a layout missing it reports blur_view even if other
      // children are also absent.
      RealtimeBlurView blurView = (RealtimeBlurView) rootView.findViewById(id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.button;
      RenderableCardView button = (RenderableCardView) rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }

      id = R.id.button_text;
      TextView buttonText = (TextView) rootView.findViewById(id);
      if (buttonText == null) {
        break missingId;
      }

      id = R.id.image_view;
      DynamicImageView imageView = (DynamicImageView) rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      // The root is cast to RenderableCellThemeBanner. A root of any other type throws
      // ClassCastException here.
      return new RenderableCellThemeBannerBinding((RenderableCellThemeBanner) rootView, blurView,
          button, buttonText, imageView);
    }
    // Example: if only image_view is missing, the first three lookups pass, id is R.id.image_view
    // at the break, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
