/*
 * Wraps the renderable_verification_dialog layout: a RenderableVerificationDialog root holding
 * buttons, title and message texts, an input field with its description, a progress bar,
 * separators and the LinearLayout sections that group them. inflate builds the hierarchy and hands
 * it to bind. bind looks up sixteen children by id in a fixed order and stops at the first absent
 * one with a NullPointerException naming that id. The private constructor runs only when all are
 * found, so every public field of a built binding is non-null and fixed.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableVerificationDialog;

public final class RenderableVerificationDialogBinding {
  @NonNull
  private final RenderableVerificationDialog rootView;

  @NonNull
  public final DynamicButton action;

  @NonNull
  public final DynamicButton buttonNegative;

  @NonNull
  public final DynamicButton buttonPositive;

  @NonNull
  public final LinearLayout buttonSection;

  @NonNull
  public final DynamicTextView description;

  /**
   * This is not looked up by id; bind sets it to the root view itself, so it is the same object
   * getRoot returns.
   */
  @NonNull
  public final RenderableVerificationDialog dialogContainer;

  @NonNull
  public final DynamicTextView info;

  @NonNull
  public final TextInputLayout input;

  @NonNull
  public final DynamicTextView inputDescription;

  @NonNull
  public final DynamicTextView message2;

  @NonNull
  public final LinearLayout messageSection;

  @NonNull
  public final LinearLayout messageSection2;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Typed as plain View, so its lookup can fail only by being absent, never by a failed cast.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final View separator2;

  @NonNull
  public final DynamicTextView textViewTitle;

  @NonNull
  public final DynamicTextView textViewTitle2;

  /**
   * Private, so bind is the only way in. Its argument order follows the field order and must stay
   * in step with the call in bind, because many neighbouring parameters share a type and a swap
   * would still compile.
   */
  private RenderableVerificationDialogBinding(@NonNull RenderableVerificationDialog rootView,
      @NonNull DynamicButton action, @NonNull DynamicButton buttonNegative,
      @NonNull DynamicButton buttonPositive, @NonNull LinearLayout buttonSection,
      @NonNull DynamicTextView description,
      @NonNull RenderableVerificationDialog dialogContainer, @NonNull DynamicTextView info,
      @NonNull TextInputLayout input, @NonNull DynamicTextView inputDescription,
      @NonNull DynamicTextView message2, @NonNull LinearLayout messageSection,
      @NonNull LinearLayout messageSection2, @NonNull ProgressBar progressBar,
      @NonNull View separator, @NonNull View separator2, @NonNull DynamicTextView textViewTitle,
      @NonNull DynamicTextView textViewTitle2) {
    this.rootView = rootView;
    this.action = action;
    this.buttonNegative = buttonNegative;
    this.buttonPositive = buttonPositive;
    this.buttonSection = buttonSection;
    this.description = description;
    this.dialogContainer = dialogContainer;
    this.info = info;
    this.input = input;
    this.inputDescription = inputDescription;
    this.message2 = message2;
    this.messageSection = messageSection;
    this.messageSection2 = messageSection2;
    this.progressBar = progressBar;
    this.separator = separator;
    this.separator2 = separator2;
    this.textViewTitle = textViewTitle;
    this.textViewTitle2 = textViewTitle2;
  }

  @NonNull
  public RenderableVerificationDialog getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableVerificationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached, with no layout params generated from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableVerificationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the call returns the dialog root; with true the inflater
    // would return the parent instead, and bind would cast the wrong view.
    View root = inflater.inflate(R.layout.renderable_verification_dialog, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableVerificationDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    missingId: {
      id = R.id.action;
      // The cast is checked as soon as a view is found, so a view with this id but another class
      // throws ClassCastException rather than reaching the missing-id message.
      DynamicButton action = (DynamicButton) rootView.findViewById(id);
      if (action == null) {
        break missingId;
      }

      id = R.id.button_negative;
      DynamicButton buttonNegative = (DynamicButton) rootView.findViewById(id);
      if (buttonNegative == null) {
        break missingId;
      }

      id = R.id.button_positive;
      DynamicButton buttonPositive = (DynamicButton) rootView.findViewById(id);
      if (buttonPositive == null) {
        break missingId;
      }

      id = R.id.button_section;
      LinearLayout buttonSection = (LinearLayout) rootView.findViewById(id);
      if (buttonSection == null) {
        break missingId;
      }

      id = R.id.description;
      DynamicTextView description = (DynamicTextView) rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      // The root is cast without a lookup, so id still holds R.id.description at this point. A
      // root of the wrong class throws ClassCastException here instead of a missing-id message.
      RenderableVerificationDialog dialogContainer = (RenderableVerificationDialog) rootView;

      id = R.id.info;
      DynamicTextView info = (DynamicTextView) rootView.findViewById(id);
      if (info == null) {
        break missingId;
      }

      id = R.id.input;
      TextInputLayout input = (TextInputLayout) rootView.findViewById(id);
      if (input == null) {
        break missingId;
      }

      id = R.id.input_description;
      DynamicTextView inputDescription = (DynamicTextView) rootView.findViewById(id);
      if (inputDescription == null) {
        break missingId;
      }

      id = R.id.message2;
      DynamicTextView message2 = (DynamicTextView) rootView.findViewById(id);
      if (message2 == null) {
        break missingId;
      }

      id = R.id.message_section;
      LinearLayout messageSection = (LinearLayout) rootView.findViewById(id);
      if (messageSection == null) {
        break missingId;
      }

      id = R.id.message_section2;
      LinearLayout messageSection2 = (LinearLayout) rootView.findViewById(id);
      if (messageSection2 == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.separator2;
      View separator2 = rootView.findViewById(id);
      if (separator2 == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      DynamicTextView textViewTitle = (DynamicTextView) rootView.findViewById(id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.text_view_title2;
      DynamicTextView textViewTitle2 = (DynamicTextView) rootView.findViewById(id);
      if (textViewTitle2 == null) {
        break missingId;
      }

      return new RenderableVerificationDialogBinding((RenderableVerificationDialog) rootView,
          action, buttonNegative, buttonPositive, buttonSection, description, dialogContainer,
          info, input, inputDescription, message2, messageSection, messageSection2, progressBar,
          separator, separator2, textViewTitle, textViewTitle2);
    }
    // Reached only through a break, with id holding the first failed lookup. For example, if
    // button_negative and info are both absent, the block ends at the button_negative check and
    // the message names only that id, in the package:type/name form that getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
