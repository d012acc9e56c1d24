/*
 * Inflates or wraps the renderable_cell_purchase_item layout and exposes its root
 * RenderableCellPurchaseItem as typed fields, along with two Guideline children and three
 * DynamicTextView children. Both inflate overloads end in bind. bind looks each child up by id,
 * then either builds the binding or throws an exception naming the first id it could not find. A
 * binding holds only the view instances it was built from and never looks them up again.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellPurchaseItem;

public final class RenderableCellPurchaseItemBinding implements ViewBinding {
  @NonNull
  private final RenderableCellPurchaseItem rootView;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final DynamicTextView priceTextView;

  @NonNull
  public final DynamicTextView releaseDateTextView;

  @NonNull
  public final DynamicTextView titleTextView;

  private RenderableCellPurchaseItemBinding(@NonNull RenderableCellPurchaseItem rootView,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull DynamicTextView priceTextView, @NonNull DynamicTextView releaseDateTextView,
      @NonNull DynamicTextView titleTextView) {
    this.rootView = rootView;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.priceTextView = priceTextView;
    this.releaseDateTextView = releaseDateTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public RenderableCellPurchaseItem getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellPurchaseItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellPurchaseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only so the root gets layout params that fit it. Attaching
    // is done by the check below instead, so when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.renderable_cell_purchase_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellPurchaseItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.guideline_left;
      // findViewById searches the root and its descendants. The cast throws ClassCastException if
      // the view with this id is not a Guideline.
      Guideline guidelineLeft = (Guideline) rootView.findViewById(id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineRight = (Guideline) rootView.findViewById(id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.price_text_view;
      DynamicTextView priceTextView = (DynamicTextView) rootView.findViewById(id);
      if (priceTextView == null) {
        break missingId;
      }

      id = R.id.releaseDate_text_view;
      DynamicTextView releaseDateTextView = (DynamicTextView) rootView.findViewById(id);
      if (releaseDateTextView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      DynamicTextView titleTextView = (DynamicTextView) rootView.findViewById(id);
      if (titleTextView == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed. The root itself must be a
      // RenderableCellPurchaseItem, or this cast throws.
      return new RenderableCellPurchaseItemBinding((RenderableCellPurchaseItem) rootView,
          guidelineLeft, guidelineRight, priceTextView, releaseDateTextView, titleTextView);
    }
    // Example: if only price_text_view is absent, id still holds R.id.price_text_view at the
    // break. The message therefore names that view, and the two later lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
