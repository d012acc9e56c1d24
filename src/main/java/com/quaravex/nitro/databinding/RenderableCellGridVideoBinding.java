/*
 * Binds the video grid cell layout to typed references, so callers reach its download action,
 * favourite toggle, guideline, play icon, title, badge and progress bar without repeated lookups.
 * Either inflate overload builds the view tree from R.layout.renderable_cell_grid_video and hands
 * it to bind. bind resolves each child once and stores it in a final field of a new instance. A
 * root that was inflated elsewhere can go straight to bind. An absent child aborts construction
 * with an exception, so a returned binding never holds a null child.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.constraintlayout.widget.Guideline;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.DynamicVideoAction;
import com.quaravex.nitro.templates.RenderableCellGridVideo;

public final class RenderableCellGridVideoBinding {
  private final RenderableCellGridVideo rootView;

  public final DynamicVideoAction download;

  public final AppCompatToggleButton favourite;

  public final Guideline horizontalGuideline;

  public final AppCompatImageView play;

  public final DynamicTextView textViewTitle;

  public final DynamicTextView videoBadge;

  public final ProgressBar videoProgress;

  private RenderableCellGridVideoBinding(RenderableCellGridVideo rootView,
      DynamicVideoAction download, AppCompatToggleButton favourite, Guideline horizontalGuideline,
      AppCompatImageView play, DynamicTextView textViewTitle, DynamicTextView videoBadge,
      ProgressBar videoProgress) {
    this.rootView = rootView;
    this.download = download;
    this.favourite = favourite;
    this.horizontalGuideline = horizontalGuideline;
    this.play = play;
    this.textViewTitle = textViewTitle;
    this.videoBadge = videoBadge;
    this.videoProgress = videoProgress;
  }

  public RenderableCellGridVideo getRoot() {
    return rootView;
  }

  public static RenderableCellGridVideoBinding inflate(LayoutInflater inflater) {
    // Passes no parent, so the inflated root is left detached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  public static RenderableCellGridVideoBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passes false even when attaching. The parent still supplies layout params, but the call
    // returns the inflated view rather than the parent, and bind needs that view.
    View root = inflater.inflate(R.layout.renderable_cell_grid_video, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableCellGridVideoBinding bind(View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id is reassigned before each lookup, so after a break it still names the view that was not
    // found. For example, if download, favourite and horizontalGuideline resolve but play does
    // not, the message ends with the resource name of R.id.play.
    missingId: {
      id = R.id.download;
      DynamicVideoAction download = rootView.findViewById(id);
      if (download == null) {
        break missingId;
      }

      id = R.id.favourite;
      AppCompatToggleButton favourite = rootView.findViewById(id);
      if (favourite == null) {
        break missingId;
      }

      id = R.id.horizontalGuideline;
      Guideline horizontalGuideline = rootView.findViewById(id);
      if (horizontalGuideline == null) {
        break missingId;
      }

      id = R.id.play;
      AppCompatImageView play = rootView.findViewById(id);
      if (play == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = rootView.findViewById(id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.videoBadge;
      DynamicTextView videoBadge = rootView.findViewById(id);
      if (videoBadge == null) {
        break missingId;
      }

      id = R.id.videoProgress;
      ProgressBar videoProgress = rootView.findViewById(id);
      if (videoProgress == null) {
        break missingId;
      }

      // The cast requires the root view to be a RenderableCellGridVideo. Any other root type
      // throws ClassCastException here, after all children were found.
      return new RenderableCellGridVideoBinding((RenderableCellGridVideo) rootView, download,
          favourite, horizontalGuideline, play, textViewTitle, videoBadge, videoProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
