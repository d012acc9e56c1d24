/*
 * Binds the renderable_text_input_field layout, a RenderableTextInputField root with a
 * DynamicEditText, start and end DynamicImageViews and a DynamicTextView title. inflate builds the
 * tree and passes the root to bind. bind looks the four children up by ID in this order: edit
 * text, end image, start image, title. It throws naming the first one absent.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicEditText;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableTextInputField;

public final class RenderableTextInputFieldBinding implements ViewBinding {
  @NonNull
  private final RenderableTextInputField rootView;

  @NonNull
  public final DynamicEditText textInputEditText;

  @NonNull
  public final DynamicImageView textInputEndIv;

  @NonNull
  public final DynamicImageView textInputStartIv;

  @NonNull
  public final DynamicTextView textInputTitle;

  private RenderableTextInputFieldBinding(@NonNull RenderableTextInputField rootView,
      @NonNull DynamicEditText textInputEditText, @NonNull DynamicImageView textInputEndIv,
      @NonNull DynamicImageView textInputStartIv, @NonNull DynamicTextView textInputTitle) {
    this.rootView = rootView;
    this.textInputEditText = textInputEditText;
    this.textInputEndIv = textInputEndIv;
    this.textInputStartIv = textInputStartIv;
    this.textInputTitle = textInputTitle;
  }

  @Override
  @NonNull
  public RenderableTextInputField getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableTextInputFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableTextInputFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent only informs the layout params. Attaching is a separate addView call, so a
    // true attachToParent with a null parent fails.
    View root = inflater.inflate(R.layout.renderable_text_input_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableTextInputFieldBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before the lookup, so a break leaves id naming the missing
    // view.
    missingId: {
      id = R.id.textInputEditText;
      DynamicEditText textInputEditText = rootView.findViewById(id);
      if (textInputEditText == null) {
        break missingId;
      }

      id = R.id.textInputEndIv;
      DynamicImageView textInputEndIv = rootView.findViewById(id);
      if (textInputEndIv == null) {
        break missingId;
      }

      id = R.id.textInputStartIv;
      DynamicImageView textInputStartIv = rootView.findViewById(id);
      if (textInputStartIv == null) {
        break missingId;
      }

      id = R.id.textInputTitle;
      DynamicTextView textInputTitle = rootView.findViewById(id);
      if (textInputTitle == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. The root must be a RenderableTextInputField or
      // the cast throws ClassCastException.
      return new RenderableTextInputFieldBinding((RenderableTextInputField) rootView,
          textInputEditText, textInputEndIv, textInputStartIv, textInputTitle);
    }
    // For example, if textInputEditText and textInputEndIv are found but textInputStartIv is not,
    // id is R.id.textInputStartIv and the title lookup never runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
