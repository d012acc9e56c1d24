/*
 * Binds the blurred-background header list layout, giving typed access to a background image, a
 * realtime blur view, a constraint Barrier, a group button and a group name text view. The root is
 * exposed twice, through getRoot and as headerListBackground. The inflate overloads build the
 * layout and hand its root to bind, which can also wrap a tree inflated elsewhere. bind looks up
 * each child in a fixed order and throws on the first missing one, so a returned binding never
 * holds a null view.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;

import com.github.mmin18.widget.RealtimeBlurView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableBlurredBackgroundHeaderList;

public final class RenderableBluredBackgroundHeaderListBinding implements ViewBinding {
  @NonNull
  private final RenderableBlurredBackgroundHeaderList rootView;

  @NonNull
  public final DynamicImageView backgroundImage;

  @NonNull
  public final RealtimeBlurView blurView;

  /**
   * Not a child view: bind fills this with the root itself, cast to its layout type.
   */
  @NonNull
  public final RenderableBlurredBackgroundHeaderList headerListBackground;

  /**
   * The Barrier is bound like any visible child, so the layout must contain a view with this id or
   * bind fails.
   */
  @NonNull
  public final Barrier headerListBarrier;

  @NonNull
  public final DynamicButton tvGroupButtonMore;

  @NonNull
  public final DynamicTextView tvGroupName;

  private RenderableBluredBackgroundHeaderListBinding(
      @NonNull RenderableBlurredBackgroundHeaderList rootView,
      @NonNull DynamicImageView backgroundImage, @NonNull RealtimeBlurView blurView,
      @NonNull RenderableBlurredBackgroundHeaderList headerListBackground,
      @NonNull Barrier headerListBarrier, @NonNull DynamicButton tvGroupButtonMore,
      @NonNull DynamicTextView tvGroupName) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.blurView = blurView;
    this.headerListBackground = headerListBackground;
    this.headerListBarrier = headerListBarrier;
    this.tvGroupButtonMore = tvGroupButtonMore;
    this.tvGroupName = tvGroupName;
  }

  @Override
  @NonNull
  public RenderableBlurredBackgroundHeaderList getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root receives no container layout params and is not attached
   * anywhere.
   */
  @NonNull
  public static RenderableBluredBackgroundHeaderListBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableBluredBackgroundHeaderListBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below so that the inflated
    // root, not the parent, is what gets bound.
    View root = inflater.inflate(R.layout.renderable_blured_background_header_list, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableBluredBackgroundHeaderListBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.background_image;
      // Returns null rather than throwing when no view in the tree carries this id, which is what
      // the break below relies on.
      DynamicImageView backgroundImage = rootView.findViewById(id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.blur_view;
      RealtimeBlurView blurView = rootView.findViewById(id);
      if (blurView == null) {
        break missingId;
      }

      // The cast sits between lookups, so a missing background_image or blur_view is reported
      // before a root of the wrong type, which throws ClassCastException here.
      RenderableBlurredBackgroundHeaderList headerListBackground = (RenderableBlurredBackgroundHeaderList) rootView;

      id = R.id.headerListBarrier;
      Barrier headerListBarrier = rootView.findViewById(id);
      if (headerListBarrier == null) {
        break missingId;
      }

      id = R.id.tvGroupButtonMore;
      DynamicButton tvGroupButtonMore = rootView.findViewById(id);
      if (tvGroupButtonMore == null) {
        break missingId;
      }

      id = R.id.tvGroupName;
      DynamicTextView tvGroupName = rootView.findViewById(id);
      if (tvGroupName == null) {
        break missingId;
      }

      // rootView and headerListBackground refer to the same object.
      return new RenderableBluredBackgroundHeaderListBinding(
          (RenderableBlurredBackgroundHeaderList) rootView, backgroundImage, blurView,
          headerListBackground, headerListBarrier, tvGroupButtonMore, tvGroupName);
    }
    // Turns the numeric id left in id into its full resource name for the message; for example, a
    // missing tvGroupName yields a message naming that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
