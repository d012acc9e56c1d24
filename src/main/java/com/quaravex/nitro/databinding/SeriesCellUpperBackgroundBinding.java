/*
 * Wraps the series_cell_upper_background layout: a FrameLayout root holding a Guideline with id
 * horizontalGuideline. bind looks up the guideline and throws a NullPointerException naming the id
 * when it is absent; otherwise it pairs the guideline with the root in a new binding.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import com.quaravex.nitro.R;

public final class SeriesCellUpperBackgroundBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Shares the R.id.horizontalGuideline value with the lower background binding; findViewById
   * searches only under this root, so the two never pick up each other's view.
   */
  @NonNull
  public final Guideline horizontalGuideline;

  private SeriesCellUpperBackgroundBinding(@NonNull FrameLayout rootView,
      @NonNull Guideline horizontalGuideline) {
    this.rootView = rootView;
    this.horizontalGuideline = horizontalGuideline;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeriesCellUpperBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SeriesCellUpperBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach here, so the returned view stays the FrameLayout root that bind
    // casts.
    View root = inflater.inflate(R.layout.series_cell_upper_background, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeriesCellUpperBackgroundBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    missingId: {
      id = R.id.horizontalGuideline;
      Guideline horizontalGuideline = (Guideline) rootView.findViewById(id);
      if (horizontalGuideline == null) {
        break missingId;
      }

      // A root of another class fails only here, after the guideline lookup has succeeded.
      return new SeriesCellUpperBackgroundBinding((FrameLayout) rootView, horizontalGuideline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
