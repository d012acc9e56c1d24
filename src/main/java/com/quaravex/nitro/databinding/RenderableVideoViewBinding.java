/*
 * Wraps the renderable_video_view layout: a RenderableVideoView root holding an ExoPlayer
 * PlayerView, a progress bar, a debug text view and a next-video timer group. That group is made
 * of its layout, remaining-time text, label, progress bar, play-next image and cancel button. bind
 * resolves nine children by id in declaration order and throws on the first one that is absent, so
 * a built binding has every field set. Both inflate overloads funnel into bind, which can also be
 * used on a hierarchy inflated elsewhere.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.ui.PlayerView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.RenderableVideoView;

public final class RenderableVideoViewBinding {
  @NonNull
  private final RenderableVideoView rootView;

  @NonNull
  public final DynamicButton cancelNextVideoTimer;

  @NonNull
  public final TextView debugTextView;

  @NonNull
  public final TextView nextVideoRemainingTime;

  @NonNull
  public final TextView nextVideoText;

  /**
   * Typed ConstraintLayout, so the view with id next_video_timer_layout must be that class or a
   * subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout nextVideoTimerLayout;

  @NonNull
  public final ProgressBar nextVideoTimerProgress;

  @NonNull
  public final AppCompatImageView playNext;

  /**
   * Looked up through R.id.playerView, which is camel case unlike the other ids here; the layout
   * must declare exactly that name or bind fails on this field.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Reached only through bind. Several parameters share a type, such as the TextViews and
   * ProgressBars, so keeping the argument order matched to the call in bind is not checked by the
   * compiler.
   */
  private RenderableVideoViewBinding(@NonNull RenderableVideoView rootView,
      @NonNull DynamicButton cancelNextVideoTimer, @NonNull TextView debugTextView,
      @NonNull TextView nextVideoRemainingTime, @NonNull TextView nextVideoText,
      @NonNull ConstraintLayout nextVideoTimerLayout,
      @NonNull ProgressBar nextVideoTimerProgress, @NonNull AppCompatImageView playNext,
      @NonNull PlayerView playerView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.cancelNextVideoTimer = cancelNextVideoTimer;
    this.debugTextView = debugTextView;
    this.nextVideoRemainingTime = nextVideoRemainingTime;
    this.nextVideoText = nextVideoText;
    this.nextVideoTimerLayout = nextVideoTimerLayout;
    this.nextVideoTimerProgress = nextVideoTimerProgress;
    this.playNext = playNext;
    this.playerView = playerView;
    this.progressBar = progressBar;
  }

  @NonNull
  public RenderableVideoView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableVideoViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached root: null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableVideoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the return value is the RenderableVideoView root that bind
    // casts; a parent, when given, only supplies layout params.
    View root = inflater.inflate(R.layout.renderable_video_view, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableVideoViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    missingId: {
      id = R.id.cancel_next_video_timer;
      DynamicButton cancelNextVideoTimer = (DynamicButton) rootView.findViewById(id);
      if (cancelNextVideoTimer == null) {
        break missingId;
      }

      id = R.id.debug_text_view;
      // debug_text_view is as required as the others: if the layout drops it, bind fails for the
      // whole layout.
      TextView debugTextView = (TextView) rootView.findViewById(id);
      if (debugTextView == null) {
        break missingId;
      }

      id = R.id.next_video_remaining_time;
      TextView nextVideoRemainingTime = (TextView) rootView.findViewById(id);
      if (nextVideoRemainingTime == null) {
        break missingId;
      }

      id = R.id.next_video_text;
      TextView nextVideoText = (TextView) rootView.findViewById(id);
      if (nextVideoText == null) {
        break missingId;
      }

      id = R.id.next_video_timer_layout;
      ConstraintLayout nextVideoTimerLayout = (ConstraintLayout) rootView.findViewById(id);
      if (nextVideoTimerLayout == null) {
        break missingId;
      }

      id = R.id.next_video_timer_progress;
      ProgressBar nextVideoTimerProgress = (ProgressBar) rootView.findViewById(id);
      if (nextVideoTimerProgress == null) {
        break missingId;
      }

      id = R.id.play_next;
      AppCompatImageView playNext = (AppCompatImageView) rootView.findViewById(id);
      if (playNext == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = (PlayerView) rootView.findViewById(id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      return new RenderableVideoViewBinding((RenderableVideoView) rootView, cancelNextVideoTimer,
          debugTextView, nextVideoRemainingTime, nextVideoText, nextVideoTimerLayout,
          nextVideoTimerProgress, playNext, playerView, progressBar);
    }
    // id still holds the lookup that broke out. For example, a missing play_next gives a message
    // ending in id/play_next, after the package prefix that getResourceName adds.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
