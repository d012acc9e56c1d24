/*
 * Holds typed references to the views of the dropdown_list_item layout: a check icon, an item
 * text, and the ConstraintLayout root, which is also exposed as rootLayout. inflate creates the
 * layout and passes it to bind. bind finds the two children by ID and throws naming the first one
 * missing.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaravex.nitro.R;

public final class DropdownListItemBinding {
  /**
   * Root of the layout and the same instance as rootLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkIcon;

  @NonNull
  public final TextView itemText;

  /**
   * Not looked up by ID: bind assigns the root view itself, so this always equals getRootView().
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  private DropdownListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView checkIcon, @NonNull TextView itemText,
      @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.checkIcon = checkIcon;
    this.itemText = itemText;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static DropdownListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DropdownListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the item root, not the parent, is returned for bind.
    // attachToParent true relies on a non-null parent for addView.
    View root = inflater.inflate(R.layout.dropdown_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DropdownListItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so a break leaves it naming the view that was not found.
    // check_icon is checked before item_text.
    missingId: {
      id = R.id.check_icon;
      ImageView checkIcon = rootView.findViewById(id);
      if (checkIcon == null) {
        break missingId;
      }

      id = R.id.item_text;
      TextView itemText = rootView.findViewById(id);
      if (itemText == null) {
        break missingId;
      }

      // The root doubles as rootLayout, so no ID lookup is needed. A root that is not a
      // ConstraintLayout throws ClassCastException here, after both children were found.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new DropdownListItemBinding((ConstraintLayout) rootView, checkIcon, itemText,
          rootLayout);
    }
    // Only reached through a break. The resource name of id goes into the message, for example a
    // name ending in id/item_text when the text view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
