/*
 * Binds the renderable_cell_grid_game layout, rooted in a RenderableCellGridGame, to an image
 * view, a subtitle, a title and a rating bar. Either inflate overload creates the tree and passes
 * its root to bind. bind finds each child in a fixed order and either builds the holder or throws
 * naming the first missing ID.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicRatingBar;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellGridGame;

public final class RenderableCellGridGameBinding implements ViewBinding {
  @NonNull
  private final RenderableCellGridGame rootView;

  @NonNull
  public final DynamicImageView imageView;

  @NonNull
  public final DynamicTextView subTitle;

  @NonNull
  public final DynamicTextView title;

  @NonNull
  public final DynamicRatingBar userRating;

  private RenderableCellGridGameBinding(@NonNull RenderableCellGridGame rootView,
      @NonNull DynamicImageView imageView, @NonNull DynamicTextView subTitle,
      @NonNull DynamicTextView title, @NonNull DynamicRatingBar userRating) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.subTitle = subTitle;
    this.title = title;
    this.userRating = userRating;
  }

  @Override
  @NonNull
  public RenderableCellGridGame getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellGridGameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellGridGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params from parent while
    // returning the inflated root for bind.
    View root = inflater.inflate(R.layout.renderable_cell_grid_game, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellGridGameBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the error.
    int id;
    // The checks run in the order image_view, subTitle, title, user_rating. If the layout lacks
    // both title and user_rating, the error names title, since the block is left at the first
    // failure.
    missingId: {
      id = R.id.image_view;
      DynamicImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.subTitle;
      DynamicTextView subTitle = rootView.findViewById(id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.title;
      DynamicTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.user_rating;
      DynamicRatingBar userRating = rootView.findViewById(id);
      if (userRating == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a RenderableCellGridGame.
      return new RenderableCellGridGameBinding((RenderableCellGridGame) rootView, imageView,
          subTitle, title, userRating);
    }
    // getResourceName turns the stored int ID into a readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
