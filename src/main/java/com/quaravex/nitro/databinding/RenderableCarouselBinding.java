/*
 * Binds the carousel layout: an action image button, a title text view and a view pager, plus the
 * root carousel exposed both through getRoot and as the carousel field. The inflate overloads
 * build the layout and pass its root to bind; bind can also wrap an existing tree. bind checks the
 * three children in a fixed order and throws naming the first missing one.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageButton;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.carousel.RenderableCarousel;
import com.quaravex.nitro.templates.carousel.RenderableCarouselViewPager;

public final class RenderableCarouselBinding implements ViewBinding {
  @NonNull
  private final RenderableCarousel rootView;

  @NonNull
  public final DynamicImageButton buttonAction;

  /**
   * Not a child: bind fills this with the root itself, cast to RenderableCarousel.
   */
  @NonNull
  public final RenderableCarousel carousel;

  @NonNull
  public final DynamicTextView textViewTitle;

  @NonNull
  public final RenderableCarouselViewPager viewPager;

  private RenderableCarouselBinding(@NonNull RenderableCarousel rootView,
      @NonNull DynamicImageButton buttonAction, @NonNull RenderableCarousel carousel,
      @NonNull DynamicTextView textViewTitle, @NonNull RenderableCarouselViewPager viewPager) {
    this.rootView = rootView;
    this.buttonAction = buttonAction;
    this.carousel = carousel;
    this.textViewTitle = textViewTitle;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RenderableCarousel getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root has no container layout params and is not attached.
   */
  @NonNull
  public static RenderableCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here, so the inflater returns the layout root rather
    // than the parent.
    View root = inflater.inflate(R.layout.renderable_carousel, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCarouselBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.button_action;
      DynamicImageButton buttonAction = rootView.findViewById(id);
      if (buttonAction == null) {
        break missingId;
      }

      // Placed after the first lookup, so a missing button_action is reported before a wrong root
      // type, which throws ClassCastException here.
      RenderableCarousel carousel = (RenderableCarousel) rootView;

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = rootView.findViewById(id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.view_pager;
      // findViewById returns null both when no view has this id and when the tree is searched from
      // a root lacking it; either way bind fails below.
      RenderableCarouselViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // rootView and carousel refer to the same object; all three children are non-null here.
      return new RenderableCarouselBinding((RenderableCarousel) rootView, buttonAction, carousel,
          textViewTitle, viewPager);
    }
    // id holds the id of the lookup that failed, e.g. R.id.view_pager when only the pager is
    // absent, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
