/*
 * Gives typed access to the track_selection_tab layout, a ScrollView around one TrackSelectionView
 * from the ExoPlayer UI library. inflate creates and optionally attaches the tree before calling
 * bind. bind finds that single child by ID and casts the root to ScrollView.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.quaravex.nitro.R;

public final class TrackSelectionTabBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TrackSelectionView trackSelectionView;

  private TrackSelectionTabBinding(@NonNull ScrollView rootView,
      @NonNull TrackSelectionView trackSelectionView) {
    this.rootView = rootView;
    this.trackSelectionView = trackSelectionView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackSelectionTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackSelectionTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other overloads, parent only shapes the root's layout params here; attaching is
    // the addView below.
    View root = inflater.inflate(R.layout.track_selection_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackSelectionTabBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Since this is the only lookup, a failure here always reports the track_selection_view ID
      // in the exception.
      id = R.id.track_selection_view;
      TrackSelectionView trackSelectionView = rootView.findViewById(id);
      if (trackSelectionView == null) {
        break missingId;
      }

      // The root is cast after the child is found, so a wrong root type throws ClassCastException
      // only once the child lookup has passed.
      return new TrackSelectionTabBinding((ScrollView) rootView, trackSelectionView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
