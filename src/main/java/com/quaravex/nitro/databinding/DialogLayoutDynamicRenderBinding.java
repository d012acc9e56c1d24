/*
 * Holds typed references to the views of the dialog_layout_dynamic_render layout: a title text and
 * icon, a renderable frame for the dialog body, and a section holding negative, neutral and
 * positive buttons. The root is a NestedScrollView that also serves as dialogContainer, so both
 * refer to one object. inflate builds the layout and hands its root to bind. bind resolves each
 * child by ID and throws on the first one missing, so callers can use every public field without
 * null checks.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableFrameLayout;

public final class DialogLayoutDynamicRenderBinding {
  /**
   * Root of the inflated layout. The same instance is exposed as dialogContainer, so changes made
   * through either one affect both.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final DynamicButton buttonNegative;

  @NonNull
  public final DynamicButton buttonNeutral;

  @NonNull
  public final DynamicButton buttonPositive;

  @NonNull
  public final LinearLayout buttonSection;

  /**
   * Not looked up by ID: bind stores the root view itself here, so this is always the object
   * getRootView() returns.
   */
  @NonNull
  public final NestedScrollView dialogContainer;

  @NonNull
  public final ConstraintLayout dialogLayout;

  @NonNull
  public final RenderableFrameLayout dialogRenderableView;

  @NonNull
  public final DynamicTextView textViewTitle;

  @NonNull
  public final DynamicImageView titleIconImageView;

  private DialogLayoutDynamicRenderBinding(@NonNull NestedScrollView rootView,
      @NonNull DynamicButton buttonNegative, @NonNull DynamicButton buttonNeutral,
      @NonNull DynamicButton buttonPositive, @NonNull LinearLayout buttonSection,
      @NonNull NestedScrollView dialogContainer, @NonNull ConstraintLayout dialogLayout,
      @NonNull RenderableFrameLayout dialogRenderableView,
      @NonNull DynamicTextView textViewTitle, @NonNull DynamicImageView titleIconImageView) {
    this.rootView = rootView;
    this.buttonNegative = buttonNegative;
    this.buttonNeutral = buttonNeutral;
    this.buttonPositive = buttonPositive;
    this.buttonSection = buttonSection;
    this.dialogContainer = dialogContainer;
    this.dialogLayout = dialogLayout;
    this.dialogRenderableView = dialogRenderableView;
    this.textViewTitle = textViewTitle;
    this.titleIconImageView = titleIconImageView;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public NestedScrollView getRootView() {
    return rootView;
  }

  @NonNull
  public static DialogLayoutDynamicRenderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no container supplies layout parameters and the root stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLayoutDynamicRenderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so that inflate returns the layout root, which bind needs,
    // instead of the parent. When attachToParent is true, addView does the attaching, and it needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.dialog_layout_dynamic_render, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLayoutDynamicRenderBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the first view ID that was not
    // found. Once one lookup fails, none of the later views are checked.
    missingId: {
      id = R.id.button_negative;
      DynamicButton buttonNegative = rootView.findViewById(id);
      if (buttonNegative == null) {
        break missingId;
      }

      id = R.id.button_neutral;
      DynamicButton buttonNeutral = rootView.findViewById(id);
      if (buttonNeutral == null) {
        break missingId;
      }

      id = R.id.button_positive;
      DynamicButton buttonPositive = rootView.findViewById(id);
      if (buttonPositive == null) {
        break missingId;
      }

      id = R.id.button_section;
      LinearLayout buttonSection = rootView.findViewById(id);
      if (buttonSection == null) {
        break missingId;
      }

      // The root itself is the container, so no lookup runs and id is not updated. This cast runs
      // before the remaining lookups. If the root is some other type, it raises ClassCastException
      // rather than a missing-view error, even if dialog_layout or later views are also absent.
      NestedScrollView dialogContainer = (NestedScrollView) rootView;

      id = R.id.dialog_layout;
      ConstraintLayout dialogLayout = rootView.findViewById(id);
      if (dialogLayout == null) {
        break missingId;
      }

      id = R.id.dialog_renderable_view;
      RenderableFrameLayout dialogRenderableView = rootView.findViewById(id);
      if (dialogRenderableView == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = rootView.findViewById(id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.title_icon_image_view;
      DynamicImageView titleIconImageView = rootView.findViewById(id);
      if (titleIconImageView == null) {
        break missingId;
      }

      // The second cast of rootView cannot fail here, because the same cast already succeeded at
      // the container step.
      return new DialogLayoutDynamicRenderBinding((NestedScrollView) rootView, buttonNegative,
          buttonNeutral, buttonPositive, buttonSection, dialogContainer, dialogLayout,
          dialogRenderableView, textViewTitle, titleIconImageView);
    }
    // Only reached through a break. The stored id is turned into its resource name for the
    // message, so a missing title is reported with a name ending in id/text_view_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
