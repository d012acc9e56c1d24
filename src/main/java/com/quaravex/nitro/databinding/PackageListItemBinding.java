/*
 * Inflates the package_list_item layout, whose RenderableLinearLayout root is also exposed as
 * contentView. The binding holds typed references to eight descendants: name, description, a
 * horizontal rule, a description holder and label, an image, a price and a buy button. inflate
 * passes the root to bind. bind casts it and then looks up the eight descendants in a fixed order,
 * throwing with the resource name of the first one not found. The result gives the caller every
 * view of one list item at once.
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
import com.quaravex.nitro.templates.RenderableLinearLayout;

public final class PackageListItemBinding implements ViewBinding {
  @NonNull
  private final RenderableLinearLayout rootView;

  /**
   * Same object as the private root, not a separate child.
   */
  @NonNull
  public final RenderableLinearLayout contentView;

  @NonNull
  public final DynamicTextView description;

  /**
   * Typed as plain View, so the layout can use any view class for the rule.
   */
  @NonNull
  public final View horizontalRuleAfterDescription;

  @NonNull
  public final DynamicTextView name;

  @NonNull
  public final DynamicButton packageListItemBuy;

  @NonNull
  public final RenderableLinearLayout packageListItemDescriptionHolder;

  @NonNull
  public final DynamicTextView packageListItemDescriptionLabel;

  @NonNull
  public final DynamicImageView packageListItemImage;

  @NonNull
  public final DynamicTextView packageListItemPrice;

  /**
   * Private; bind is the only caller, and it passes the root as both rootView and contentView
   * after all eight lookups succeed.
   */
  private PackageListItemBinding(@NonNull RenderableLinearLayout rootView,
      @NonNull RenderableLinearLayout contentView, @NonNull DynamicTextView description,
      @NonNull View horizontalRuleAfterDescription, @NonNull DynamicTextView name,
      @NonNull DynamicButton packageListItemBuy,
      @NonNull RenderableLinearLayout packageListItemDescriptionHolder,
      @NonNull DynamicTextView packageListItemDescriptionLabel,
      @NonNull DynamicImageView packageListItemImage, @NonNull DynamicTextView packageListItemPrice) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.description = description;
    this.horizontalRuleAfterDescription = horizontalRuleAfterDescription;
    this.name = name;
    this.packageListItemBuy = packageListItemBuy;
    this.packageListItemDescriptionHolder = packageListItemDescriptionHolder;
    this.packageListItemDescriptionLabel = packageListItemDescriptionLabel;
    this.packageListItemImage = packageListItemImage;
    this.packageListItemPrice = packageListItemPrice;
  }

  @Override
  @NonNull
  public RenderableLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackageListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackageListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides layout params only; attaching happens below, so bind always gets the item's
    // own root.
    View root = inflater.inflate(R.layout.package_list_item, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackageListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Cast before id is set, so a root that is not a RenderableLinearLayout throws
      // ClassCastException without reaching any lookup.
      RenderableLinearLayout contentView = (RenderableLinearLayout) rootView;

      // Lookup order is description, rule, name, buy, holder, label, image, then price. If only
      // packageListItem_price is absent, seven lookups succeed and the break leaves id as
      // R.id.packageListItem_price.
      id = R.id.description;
      DynamicTextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.horizontalRuleAfterDescription;
      View horizontalRuleAfterDescription = rootView.findViewById(id);
      if (horizontalRuleAfterDescription == null) {
        break missingId;
      }

      id = R.id.name;
      DynamicTextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      // Ids with a packageListItem_ prefix map to fields that merge the prefix with the rest in
      // camelCase, such as packageListItemBuy.
      id = R.id.packageListItem_buy;
      DynamicButton packageListItemBuy = rootView.findViewById(id);
      if (packageListItemBuy == null) {
        break missingId;
      }

      id = R.id.packageListItem_descriptionHolder;
      // findViewById infers its return type from the variable, so a view found under this id but
      // of another class throws ClassCastException at this assignment, not the missing-view
      // exception.
      RenderableLinearLayout packageListItemDescriptionHolder = rootView.findViewById(id);
      if (packageListItemDescriptionHolder == null) {
        break missingId;
      }

      id = R.id.packageListItem_descriptionLabel;
      DynamicTextView packageListItemDescriptionLabel = rootView.findViewById(id);
      if (packageListItemDescriptionLabel == null) {
        break missingId;
      }

      id = R.id.packageListItem_image;
      DynamicImageView packageListItemImage = rootView.findViewById(id);
      if (packageListItemImage == null) {
        break missingId;
      }

      id = R.id.packageListItem_price;
      DynamicTextView packageListItemPrice = rootView.findViewById(id);
      if (packageListItemPrice == null) {
        break missingId;
      }

      // The root appears twice in the call, as rootView and contentView.
      return new PackageListItemBinding((RenderableLinearLayout) rootView, contentView, description,
          horizontalRuleAfterDescription, name, packageListItemBuy, packageListItemDescriptionHolder,
          packageListItemDescriptionLabel, packageListItemImage, packageListItemPrice);
    }
    // Turns the failing id into its resource name so the message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
