/*
 * Holds typed references to the views of the dialog_footer_item layout: a check box, a switch, a
 * warning row with an image and text, and a footer web view. Either inflate overload creates the
 * layout and passes its root to bind. bind resolves each child by ID and throws on the first one
 * it cannot find, so a returned binding has every field set. Callers then read the public final
 * fields and add getRoot() to their own hierarchy when they did not ask inflate to attach it.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaravex.nitro.DialogWebView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicCheckBox;
import com.quaravex.nitro.templates.DynamicSwitch;
import com.quaravex.nitro.templates.DynamicTextView;

public final class DialogFooterItemBinding {
  /**
   * The view given to bind, kept as a ConstraintLayout because bind casts it. Every public field
   * is a view found by ID under it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DynamicCheckBox checkbox;

  @NonNull
  public final DynamicSwitch toggle;

  @NonNull
  public final AppCompatImageView warningImage;

  @NonNull
  public final LinearLayout warningLayout;

  @NonNull
  public final DynamicTextView warningTextView;

  @NonNull
  public final DialogWebView webViewFooter;

  private DialogFooterItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull DynamicCheckBox checkbox, @NonNull DynamicSwitch toggle,
      @NonNull AppCompatImageView warningImage, @NonNull LinearLayout warningLayout,
      @NonNull DynamicTextView warningTextView, @NonNull DialogWebView webViewFooter) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.toggle = toggle;
    this.warningImage = warningImage;
    this.warningLayout = warningLayout;
    this.warningTextView = warningTextView;
    this.webViewFooter = webViewFooter;
  }

  @NonNull
  public View getRoot() {
    // Returns the same object as getRootView, widened to View for callers that only need a plain
    // view.
    return getRootView();
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static DialogFooterItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout parameters from, and the root
    // is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFooterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent. Passing the parent still lets the inflater build matching layout parameters.
    // Attaching, when asked, is done by addView below, so attachToParent true needs a non-null
    // parent or addView throws.
    View root = inflater.inflate(R.layout.dialog_footer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFooterItemBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so when a break leaves this block it still holds the ID
    // that failed, and the message below can name it. Lookups run in a fixed order, and only the
    // first absent view is reported.
    missingId: {
      id = R.id.checkbox;
      DynamicCheckBox checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.toggle;
      DynamicSwitch toggle = rootView.findViewById(id);
      if (toggle == null) {
        break missingId;
      }

      id = R.id.warning_image;
      AppCompatImageView warningImage = rootView.findViewById(id);
      if (warningImage == null) {
        break missingId;
      }

      id = R.id.warning_layout;
      LinearLayout warningLayout = rootView.findViewById(id);
      if (warningLayout == null) {
        break missingId;
      }

      id = R.id.warning_text_view;
      DynamicTextView warningTextView = rootView.findViewById(id);
      if (warningTextView == null) {
        break missingId;
      }

      id = R.id.web_view_footer;
      DialogWebView webViewFooter = rootView.findViewById(id);
      if (webViewFooter == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when every
      // child view was found.
      return new DialogFooterItemBinding((ConstraintLayout) rootView, checkbox, toggle,
          warningImage, warningLayout, warningTextView, webViewFooter);
    }
    // Reached only through a break. getResourceName turns the integer ID into its full resource
    // name, so a missing switch is reported with a name ending in id/toggle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
