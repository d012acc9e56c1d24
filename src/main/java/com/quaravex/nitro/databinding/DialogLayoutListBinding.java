/*
 * Holds typed references to the views of the dialog_layout_list layout. These are a title row with
 * icon, a header section with image, title and subtitle text, header and body web views, a list
 * header, an empty-state text, three views typed RecyclerView, RenderableRecyclerView and
 * FocusAwareRecyclerView, and the three dialog buttons in their section. inflate creates the
 * layout and passes its root to bind. bind resolves all eighteen child views by ID in a fixed
 * order and throws on the first one absent. Unlike the dynamic-render and standard dialog
 * bindings, there is no separate container field, so the NestedScrollView root is reached only
 * through getRootView().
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

import com.quaravex.nitro.DialogWebView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellImage;
import com.quaravex.nitro.templates.RenderableRecyclerView;
import com.quaravex.nitro.templates.recyclerview.FocusAwareRecyclerView;

public final class DialogLayoutListBinding {
  /**
   * Root of the layout and the object getRoot returns. No public field refers to it.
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

  @NonNull
  public final ConstraintLayout dialogLayout;

  /**
   * Looked up with the platform ID android.R.id.empty, not an app ID, so the layout has to give
   * this text view that framework ID for bind to succeed.
   */
  @NonNull
  public final DynamicTextView empty;

  /**
   * Declared as a plain RecyclerView, unlike the list and recycleView fields, which use their own
   * subclasses.
   */
  @NonNull
  public final RecyclerView footerSection;

  @NonNull
  public final DynamicImageView headerImageView;

  @NonNull
  public final LinearLayout headerSection;

  @NonNull
  public final DynamicTextView headerTextViewSubtitle;

  @NonNull
  public final DynamicTextView headerTextViewTitle;

  @NonNull
  public final RenderableRecyclerView list;

  @NonNull
  public final RenderableCellImage listHeader;

  /**
   * Its ID entry is recycleView, in camel case unlike the underscore IDs around it, so the layout
   * and this lookup must keep that exact spelling.
   */
  @NonNull
  public final FocusAwareRecyclerView recycleView;

  @NonNull
  public final DynamicTextView textViewTitle;

  @NonNull
  public final DynamicImageView titleIconImageView;

  /**
   * The body and header web views are both DialogWebView instances and are told apart only by
   * their IDs, web_view_body and web_view_header.
   */
  @NonNull
  public final DialogWebView webViewBody;

  @NonNull
  public final DialogWebView webViewHeader;

  private DialogLayoutListBinding(@NonNull NestedScrollView rootView,
      @NonNull DynamicButton buttonNegative, @NonNull DynamicButton buttonNeutral,
      @NonNull DynamicButton buttonPositive, @NonNull LinearLayout buttonSection,
      @NonNull ConstraintLayout dialogLayout, @NonNull DynamicTextView empty,
      @NonNull RecyclerView footerSection, @NonNull DynamicImageView headerImageView,
      @NonNull LinearLayout headerSection, @NonNull DynamicTextView headerTextViewSubtitle,
      @NonNull DynamicTextView headerTextViewTitle, @NonNull RenderableRecyclerView list,
      @NonNull RenderableCellImage listHeader, @NonNull FocusAwareRecyclerView recycleView,
      @NonNull DynamicTextView textViewTitle, @NonNull DynamicImageView titleIconImageView,
      @NonNull DialogWebView webViewBody, @NonNull DialogWebView webViewHeader) {
    this.rootView = rootView;
    this.buttonNegative = buttonNegative;
    this.buttonNeutral = buttonNeutral;
    this.buttonPositive = buttonPositive;
    this.buttonSection = buttonSection;
    this.dialogLayout = dialogLayout;
    this.empty = empty;
    this.footerSection = footerSection;
    this.headerImageView = headerImageView;
    this.headerSection = headerSection;
    this.headerTextViewSubtitle = headerTextViewSubtitle;
    this.headerTextViewTitle = headerTextViewTitle;
    this.list = list;
    this.listHeader = listHeader;
    this.recycleView = recycleView;
    this.textViewTitle = textViewTitle;
    this.titleIconImageView = titleIconImageView;
    this.webViewBody = webViewBody;
    this.webViewHeader = webViewHeader;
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
  public static DialogLayoutListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no layout parameters are built for the root and it is not added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLayoutListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that the returned view is this layout's root, which bind
    // casts to NestedScrollView. If inflate attached to the parent, it would return the parent
    // instead. attachToParent true is honoured by addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_layout_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLayoutListBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID before calling findViewById. When a lookup returns null, the break
    // leaves id naming exactly that view. Views later in the sequence are not checked, so fixing
    // one missing ID can reveal the next.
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

      id = R.id.dialog_layout;
      ConstraintLayout dialogLayout = rootView.findViewById(id);
      if (dialogLayout == null) {
        break missingId;
      }

      // The only lookup that uses the android resource class rather than the app's R. A break here
      // leaves id holding a framework ID.
      id = android.R.id.empty;
      DynamicTextView empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.footer_section;
      RecyclerView footerSection = rootView.findViewById(id);
      if (footerSection == null) {
        break missingId;
      }

      id = R.id.header_image_view;
      DynamicImageView headerImageView = rootView.findViewById(id);
      if (headerImageView == null) {
        break missingId;
      }

      id = R.id.header_section;
      LinearLayout headerSection = rootView.findViewById(id);
      if (headerSection == null) {
        break missingId;
      }

      id = R.id.header_text_view_subtitle;
      DynamicTextView headerTextViewSubtitle = rootView.findViewById(id);
      if (headerTextViewSubtitle == null) {
        break missingId;
      }

      id = R.id.header_text_view_title;
      DynamicTextView headerTextViewTitle = rootView.findViewById(id);
      if (headerTextViewTitle == null) {
        break missingId;
      }

      id = R.id.list;
      RenderableRecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.list_header;
      RenderableCellImage listHeader = rootView.findViewById(id);
      if (listHeader == null) {
        break missingId;
      }

      // Looked up by the camel-case ID recycleView. A layout that renames it to an underscore form
      // makes bind throw here.
      id = R.id.recycleView;
      FocusAwareRecyclerView recycleView = rootView.findViewById(id);
      if (recycleView == null) {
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

      id = R.id.web_view_body;
      DialogWebView webViewBody = rootView.findViewById(id);
      if (webViewBody == null) {
        break missingId;
      }

      id = R.id.web_view_header;
      DialogWebView webViewHeader = rootView.findViewById(id);
      if (webViewHeader == null) {
        break missingId;
      }

      // The root is cast only at this point, after all eighteen lookups succeed. A root that is
      // not a NestedScrollView therefore fails with ClassCastException rather than with the
      // missing-view message.
      return new DialogLayoutListBinding((NestedScrollView) rootView, buttonNegative, buttonNeutral,
          buttonPositive, buttonSection, dialogLayout, empty, footerSection, headerImageView,
          headerSection, headerTextViewSubtitle, headerTextViewTitle, list, listHeader, recycleView,
          textViewTitle, titleIconImageView, webViewBody, webViewHeader);
    }
    // getResourceName builds the name from the ID's own package. A missing empty view is therefore
    // reported as android:id/empty, while the other views are reported under the app's package.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
