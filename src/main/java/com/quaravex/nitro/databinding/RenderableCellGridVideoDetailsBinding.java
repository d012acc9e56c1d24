/*
 * Binds the grid video details layout, holding its duration text, thumbnail and title text. The
 * inflate overloads build the tree from R.layout.renderable_cell_grid_video_details and pass it to
 * bind. bind looks up each child once and fails on the first absent one, so a returned binding
 * holds all three views.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellGridVideoDetails;

public final class RenderableCellGridVideoDetailsBinding {
  private final RenderableCellGridVideoDetails rootView;

  public final DynamicTextView videoDurationTextView;

  public final DynamicImageView videoThumbnail;

  public final DynamicTextView videoTitleTextView;

  private RenderableCellGridVideoDetailsBinding(RenderableCellGridVideoDetails rootView,
      DynamicTextView videoDurationTextView, DynamicImageView videoThumbnail,
      DynamicTextView videoTitleTextView) {
    this.rootView = rootView;
    this.videoDurationTextView = videoDurationTextView;
    this.videoThumbnail = videoThumbnail;
    this.videoTitleTextView = videoTitleTextView;
  }

  public RenderableCellGridVideoDetails getRoot() {
    return rootView;
  }

  public static RenderableCellGridVideoDetailsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RenderableCellGridVideoDetailsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attaching is done separately below, so bind
    // receives the inflated view and not the parent.
    View root = inflater.inflate(R.layout.renderable_cell_grid_video_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableCellGridVideoDetailsBinding bind(View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Lookups run in the order duration, thumbnail, title. If two views are missing, the error
    // names the one checked first.
    missingId: {
      id = R.id.videoDurationTextView;
      DynamicTextView videoDurationTextView = rootView.findViewById(id);
      if (videoDurationTextView == null) {
        break missingId;
      }

      id = R.id.videoThumbnail;
      DynamicImageView videoThumbnail = rootView.findViewById(id);
      if (videoThumbnail == null) {
        break missingId;
      }

      id = R.id.videoTitleTextView;
      DynamicTextView videoTitleTextView = rootView.findViewById(id);
      if (videoTitleTextView == null) {
        break missingId;
      }

      return new RenderableCellGridVideoDetailsBinding((RenderableCellGridVideoDetails) rootView,
          videoDurationTextView, videoThumbnail, videoTitleTextView);
    }
    // getResourceName turns the numeric id into a package:type/entry string for the message. The
    // failure is raised as an unchecked NullPointerException, so callers need no throws clause.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
