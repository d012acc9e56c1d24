/*
 * Gives typed access to five children of the renderable_image_play_view layout: a DynamicButton, a
 * DynamicImageView and three DynamicTextViews under a RenderableImagePlayView root. Inflation
 * always routes through bind. bind finds every child by id beneath the root and stops at the first
 * id it cannot find, throwing a NullPointerException that names it. A binding that is returned
 * therefore always holds all five views.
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
import com.quaravex.nitro.templates.RenderableImagePlayView;

public final class RenderableImagePlayViewBinding implements ViewBinding {
  @NonNull
  private final RenderableImagePlayView rootView;

  @NonNull
  public final DynamicButton btnPlay;

  @NonNull
  public final DynamicImageView ivMainImage;

  @NonNull
  public final DynamicTextView tvHeader;

  @NonNull
  public final DynamicTextView tvSubtitle;

  @NonNull
  public final DynamicTextView tvTitle;

  private RenderableImagePlayViewBinding(@NonNull RenderableImagePlayView rootView,
      @NonNull DynamicButton btnPlay, @NonNull DynamicImageView ivMainImage,
      @NonNull DynamicTextView tvHeader, @NonNull DynamicTextView tvSubtitle,
      @NonNull DynamicTextView tvTitle) {
    this.rootView = rootView;
    this.btnPlay = btnPlay;
    this.ivMainImage = ivMainImage;
    this.tvHeader = tvHeader;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RenderableImagePlayView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableImagePlayViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root takes no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableImagePlayViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the root by hand keeps root pointing at the inflated view, which
    // bind requires; inflating with attach true would return the parent instead, and
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.renderable_image_play_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableImagePlayViewBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that is reported.
    int id;
    // Lookups run btnPlay, ivMainImage, tvHeader, tvSubtitle, tvTitle; if ivMainImage and tvTitle
    // are both absent, id still holds ivMainImage when the break fires, so that is the name
    // reported and the later lookups never run.
    missingId: {
      id = R.id.btnPlay;
      DynamicButton btnPlay = rootView.findViewById(id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.ivMainImage;
      DynamicImageView ivMainImage = rootView.findViewById(id);
      if (ivMainImage == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      DynamicTextView tvHeader = rootView.findViewById(id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      DynamicTextView tvSubtitle = rootView.findViewById(id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      DynamicTextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The constructor is reached only after all five lookups succeed; a root that is not a
      // RenderableImagePlayView makes the cast throw ClassCastException.
      return new RenderableImagePlayViewBinding((RenderableImagePlayView) rootView, btnPlay,
          ivMainImage, tvHeader, tvSubtitle, tvTitle);
    }
    // getResourceName turns the numeric id into a package:type/entry string, so a missing title
    // view yields a message ending in id/tvTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
