/*
 * Inflates or wraps the renderable_cell_purchase_item_header layout. It uses the same root type,
 * RenderableCellPurchaseItem, and the same guideline_left and guideline_right ids as the purchase
 * item cell. Its three DynamicTextView children are found under ids ending in _header. inflate
 * always routes through bind, which checks every child in a fixed order. bind either returns a
 * binding holding all of them or throws with the name of the first missing id.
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

public final class RenderableCellPurchaseItemHeaderBinding implements ViewBinding {
  @NonNull
  private final RenderableCellPurchaseItem rootView;

  /**
   * Looked up under the same guideline_left id as the item cell. Each binding searches only its
   * own root, so the shared id causes no clash.
   */
  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final DynamicTextView priceTextViewHeader;

  @NonNull
  public final DynamicTextView releaseDateTextViewHeader;

  @NonNull
  public final DynamicTextView titleTextViewHeader;

  private RenderableCellPurchaseItemHeaderBinding(@NonNull RenderableCellPurchaseItem rootView,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull DynamicTextView priceTextViewHeader,
      @NonNull DynamicTextView releaseDateTextViewHeader,
      @NonNull DynamicTextView titleTextViewHeader) {
    this.rootView = rootView;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.priceTextViewHeader = priceTextViewHeader;
    this.releaseDateTextViewHeader = releaseDateTextViewHeader;
    this.titleTextViewHeader = titleTextViewHeader;
  }

  @Override
  @NonNull
  public RenderableCellPurchaseItem getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellPurchaseItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the inflated header stands alone without parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellPurchaseItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is deliberately false here. The explicit addView below does the attaching,
    // which means parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.renderable_cell_purchase_item_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellPurchaseItemHeaderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.guideline_left;
      Guideline guidelineLeft = (Guideline) rootView.findViewById(id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineRight = (Guideline) rootView.findViewById(id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.price_text_view_header;
      // The cast throws ClassCastException if the view found under price_text_view_header is not a
      // DynamicTextView.
      DynamicTextView priceTextViewHeader = (DynamicTextView) rootView.findViewById(id);
      if (priceTextViewHeader == null) {
        break missingId;
      }

      id = R.id.releaseDate_text_view_header;
      DynamicTextView releaseDateTextViewHeader = (DynamicTextView) rootView.findViewById(id);
      if (releaseDateTextViewHeader == null) {
        break missingId;
      }

      id = R.id.title_text_view_header;
      DynamicTextView titleTextViewHeader = (DynamicTextView) rootView.findViewById(id);
      if (titleTextViewHeader == null) {
        break missingId;
      }

      // The root is cast to RenderableCellPurchaseItem, the same class the item cell's binding
      // expects.
      return new RenderableCellPurchaseItemHeaderBinding((RenderableCellPurchaseItem) rootView,
          guidelineLeft, guidelineRight, priceTextViewHeader, releaseDateTextViewHeader,
          titleTextViewHeader);
    }
    // Example: if releaseDate_text_view_header and title_text_view_header are both absent, the
    // break happens at the first of them. id names releaseDate_text_view_header, and
    // getResourceName turns it into its full package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
