/*
 * Binds the cell action layout, giving typed access to an action image, an action text, a
 * description and a title. The inflate overloads build the layout and pass its root to bind; bind
 * can also wrap a tree inflated elsewhere. bind checks the four children in a fixed order and
 * throws naming the first missing one, and it casts the root only when building the binding.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellAction;

public final class RenderableCellActionBinding implements ViewBinding {
  @NonNull
  private final RenderableCellAction rootView;

  /**
   * A plain AppCompatImageView rather than one of the layout's Dynamic types.
   */
  @NonNull
  public final AppCompatImageView actionImage;

  @NonNull
  public final DynamicTextView actionText;

  @NonNull
  public final DynamicTextView description;

  @NonNull
  public final DynamicTextView title;

  private RenderableCellActionBinding(@NonNull RenderableCellAction rootView,
      @NonNull AppCompatImageView actionImage, @NonNull DynamicTextView actionText,
      @NonNull DynamicTextView description, @NonNull DynamicTextView title) {
    this.rootView = rootView;
    this.actionImage = actionImage;
    this.actionText = actionText;
    this.description = description;
    this.title = title;
  }

  @Override
  @NonNull
  public RenderableCellAction getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is detached and gets no container layout params.
   */
  @NonNull
  public static RenderableCellActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params; attaching happens below so the layout root is what gets
    // bound.
    View root = inflater.inflate(R.layout.renderable_cell_action, parent, false);
    // Requires a non-null parent when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellActionBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.actionImage;
      // Searches rootView and its descendants; null triggers the break and the exception below.
      AppCompatImageView actionImage = rootView.findViewById(id);
      if (actionImage == null) {
        break missingId;
      }

      id = R.id.actionText;
      DynamicTextView actionText = rootView.findViewById(id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.description;
      DynamicTextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.title;
      DynamicTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only here, after all four lookups succeeded, so missing children are
      // reported before a root of the wrong type throws ClassCastException.
      return new RenderableCellActionBinding((RenderableCellAction) rootView, actionImage,
          actionText, description, title);
    }
    // id holds the id of the failed lookup, e.g. R.id.description when the action views exist but
    // the description does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
