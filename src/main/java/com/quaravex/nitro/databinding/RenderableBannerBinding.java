/*
 * Wraps the banner layout so callers get typed references to its root and five child views without
 * looking them up by id themselves. Both inflate overloads build the layout and pass its root to
 * bind, and bind can also be called directly on a tree inflated elsewhere. bind checks the
 * required children in a fixed order and throws on the first one that is absent, so any binding it
 * returns has every field set.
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
import com.quaravex.nitro.templates.RenderableBanner;

public final class RenderableBannerBinding implements ViewBinding {
  @NonNull
  private final RenderableBanner rootView;

  /**
   * Same object as rootView, because bind casts the root itself instead of searching for a child
   * with this role.
   */
  @NonNull
  public final RenderableBanner bannerRoot;

  @NonNull
  public final DynamicButton buttonNegative;

  @NonNull
  public final DynamicButton buttonPositive;

  @NonNull
  public final DynamicTextView description;

  @NonNull
  public final DynamicImageView image;

  @NonNull
  public final DynamicTextView title;

  private RenderableBannerBinding(
      @NonNull RenderableBanner rootView,
      @NonNull RenderableBanner bannerRoot,
      @NonNull DynamicButton buttonNegative,
      @NonNull DynamicButton buttonPositive,
      @NonNull DynamicTextView description,
      @NonNull DynamicImageView image,
      @NonNull DynamicTextView title) {
    this.rootView = rootView;
    this.bannerRoot = bannerRoot;
    this.buttonNegative = buttonNegative;
    this.buttonPositive = buttonPositive;
    this.description = description;
    this.image = image;
    this.title = title;
  }

  @Override
  @NonNull
  public RenderableBanner getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * unattached.
   */
  @NonNull
  public static RenderableBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while forcing attach to false lets the inflater build layout params from
    // the parent without adding the view, so the returned view is the layout's own root and not
    // the parent.
    View root = inflater.inflate(R.layout.renderable_banner, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableBannerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Throws ClassCastException if the given root is not a RenderableBanner, and does so before
      // any child is looked up.
      RenderableBanner bannerRoot = (RenderableBanner) rootView;

      id = R.id.button_negative;
      // findViewById checks rootView and its descendants and returns the first match, or null if
      // none has this id.
      DynamicButton buttonNegative = rootView.findViewById(id);
      if (buttonNegative == null) {
        break missingId;
      }

      id = R.id.button_positive;
      DynamicButton buttonPositive = rootView.findViewById(id);
      if (buttonPositive == null) {
        break missingId;
      }

      id = R.id.description;
      DynamicTextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.image;
      DynamicImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.title;
      DynamicTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded.
      return new RenderableBannerBinding((RenderableBanner) rootView, bannerRoot, buttonNegative,
          buttonPositive, description, image, title);
    }
    // id still holds the value set just before the failing lookup; for example, if button_positive
    // is absent, id is R.id.button_positive and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
