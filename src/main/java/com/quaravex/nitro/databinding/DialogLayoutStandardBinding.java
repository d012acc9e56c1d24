/*
 * Holds typed references to the views of the dialog_layout_standard layout. These are a title with
 * icon, a header section and header web view, a message section and message web view, an image, a
 * text input layout with an edit text and a description, a footer list and footer web view, and
 * the three dialog buttons. The NestedScrollView root also serves as dialogContainer, so the two
 * are one object. inflate creates the layout and hands the root to bind. bind resolves each child
 * by ID in a fixed order and throws on the first one not found, so a binding only exists when
 * every field is non-null.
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
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quaravex.nitro.DialogWebView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;

public final class DialogLayoutStandardBinding {
  /**
   * Root of the layout. bind stores the same instance in dialogContainer, so both always refer to
   * one view.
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
   * Set from the root itself rather than found by ID. A layout change that wraps the scroll view
   * in another root would break the cast in bind.
   */
  @NonNull
  public final NestedScrollView dialogContainer;

  @NonNull
  public final ConstraintLayout dialogLayout;

  /**
   * A TextInputEditText, kept apart from textInputLayout. Both are looked up directly by their own
   * IDs, so bind does not depend on how they are nested.
   */
  @NonNull
  public final TextInputEditText etVoucherInput;

  @NonNull
  public final RecyclerView footerSection;

  @NonNull
  public final LinearLayout headerSection;

  /**
   * Typed as a SimpleDraweeView from the Fresco library, so the layout must declare that class
   * under image_view or the assignment from findViewById fails at runtime with ClassCastException.
   */
  @NonNull
  public final SimpleDraweeView imageView;

  @NonNull
  public final DynamicTextView inputDescription;

  @NonNull
  public final LinearLayout messageSection;

  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final DynamicTextView textViewTitle;

  @NonNull
  public final DynamicImageView titleIconImageView;

  /**
   * One of three DialogWebView fields. They differ only by ID: web_view_dialog_footer,
   * web_view_header and web_view_message.
   */
  @NonNull
  public final DialogWebView webViewDialogFooter;

  @NonNull
  public final DialogWebView webViewHeader;

  @NonNull
  public final DialogWebView webViewMessage;

  private DialogLayoutStandardBinding(@NonNull NestedScrollView rootView,
      @NonNull DynamicButton buttonNegative, @NonNull DynamicButton buttonNeutral,
      @NonNull DynamicButton buttonPositive, @NonNull LinearLayout buttonSection,
      @NonNull NestedScrollView dialogContainer, @NonNull ConstraintLayout dialogLayout,
      @NonNull TextInputEditText etVoucherInput, @NonNull RecyclerView footerSection,
      @NonNull LinearLayout headerSection, @NonNull SimpleDraweeView imageView,
      @NonNull DynamicTextView inputDescription, @NonNull LinearLayout messageSection,
      @NonNull TextInputLayout textInputLayout, @NonNull DynamicTextView textViewTitle,
      @NonNull DynamicImageView titleIconImageView, @NonNull DialogWebView webViewDialogFooter,
      @NonNull DialogWebView webViewHeader, @NonNull DialogWebView webViewMessage) {
    this.rootView = rootView;
    this.buttonNegative = buttonNegative;
    this.buttonNeutral = buttonNeutral;
    this.buttonPositive = buttonPositive;
    this.buttonSection = buttonSection;
    this.dialogContainer = dialogContainer;
    this.dialogLayout = dialogLayout;
    this.etVoucherInput = etVoucherInput;
    this.footerSection = footerSection;
    this.headerSection = headerSection;
    this.imageView = imageView;
    this.inputDescription = inputDescription;
    this.messageSection = messageSection;
    this.textInputLayout = textInputLayout;
    this.textViewTitle = textViewTitle;
    this.titleIconImageView = titleIconImageView;
    this.webViewDialogFooter = webViewDialogFooter;
    this.webViewHeader = webViewHeader;
    this.webViewMessage = webViewMessage;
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
  public static DialogLayoutStandardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout parameters from a container and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLayoutStandardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so that the layout root, not the parent, comes back for bind to
    // cast. Attaching happens through addView only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_layout_standard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLayoutStandardBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so on a break it holds the ID of the first view that
    // was null. The check order follows the field order, and later views are not inspected after a
    // failure.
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

      // Casting the root here, before the lookups that follow, means a root of the wrong type
      // fails with ClassCastException even if views such as dialog_layout are also missing. id is
      // not changed, because no lookup happens.
      NestedScrollView dialogContainer = (NestedScrollView) rootView;

      id = R.id.dialog_layout;
      ConstraintLayout dialogLayout = rootView.findViewById(id);
      if (dialogLayout == null) {
        break missingId;
      }

      // If a lookup finds a view of a different class under this ID, the assignment throws
      // ClassCastException instead of taking the missing-view path.
      id = R.id.et_voucher_input;
      TextInputEditText etVoucherInput = rootView.findViewById(id);
      if (etVoucherInput == null) {
        break missingId;
      }

      id = R.id.footer_section;
      RecyclerView footerSection = rootView.findViewById(id);
      if (footerSection == null) {
        break missingId;
      }

      id = R.id.header_section;
      LinearLayout headerSection = rootView.findViewById(id);
      if (headerSection == null) {
        break missingId;
      }

      id = R.id.image_view;
      SimpleDraweeView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.input_description;
      DynamicTextView inputDescription = rootView.findViewById(id);
      if (inputDescription == null) {
        break missingId;
      }

      id = R.id.message_section;
      LinearLayout messageSection = rootView.findViewById(id);
      if (messageSection == null) {
        break missingId;
      }

      id = R.id.text_input_layout;
      TextInputLayout textInputLayout = rootView.findViewById(id);
      if (textInputLayout == null) {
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

      // The footer web view uses the ID web_view_dialog_footer, which differs from the
      // web_view_footer ID used by the footer item layout. Copying IDs between the two layouts
      // must keep them distinct.
      id = R.id.web_view_dialog_footer;
      DialogWebView webViewDialogFooter = rootView.findViewById(id);
      if (webViewDialogFooter == null) {
        break missingId;
      }

      id = R.id.web_view_header;
      DialogWebView webViewHeader = rootView.findViewById(id);
      if (webViewHeader == null) {
        break missingId;
      }

      id = R.id.web_view_message;
      DialogWebView webViewMessage = rootView.findViewById(id);
      if (webViewMessage == null) {
        break missingId;
      }

      // rootView is cast again for the root field. The container step has already proved the cast
      // valid, so this one cannot fail.
      return new DialogLayoutStandardBinding((NestedScrollView) rootView, buttonNegative,
          buttonNeutral, buttonPositive, buttonSection, dialogContainer, dialogLayout,
          etVoucherInput, footerSection, headerSection, imageView, inputDescription, messageSection,
          textInputLayout, textViewTitle, titleIconImageView, webViewDialogFooter, webViewHeader,
          webViewMessage);
    }
    // Reached only through a break. The message carries the resource name of the stored id, so a
    // missing message view is reported with a name ending in id/web_view_message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
