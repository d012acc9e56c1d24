/*
 * Binds the renderable_cell_edittexts layout, rooted in a RenderableCellEditTexts, to two edit
 * texts, a positive button and a link text view. The inflate overloads only create the tree and
 * optionally attach it. All checks happen in bind, which looks up each child by ID and throws
 * naming the first missing one. Otherwise bind returns a holder whose references never change.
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
import com.quaravex.nitro.templates.DynamicEditText;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellEditTexts;

public final class RenderableCellEdittextsBinding implements ViewBinding {
  @NonNull
  private final RenderableCellEditTexts rootView;

  @NonNull
  public final DynamicEditText bottomEditText;

  @NonNull
  public final DynamicButton buttonPositive;

  @NonNull
  public final DynamicTextView linkTextView;

  @NonNull
  public final DynamicEditText topEditText;

  private RenderableCellEdittextsBinding(@NonNull RenderableCellEditTexts rootView,
      @NonNull DynamicEditText bottomEditText, @NonNull DynamicButton buttonPositive,
      @NonNull DynamicTextView linkTextView, @NonNull DynamicEditText topEditText) {
    this.rootView = rootView;
    this.bottomEditText = bottomEditText;
    this.buttonPositive = buttonPositive;
    this.linkTextView = linkTextView;
    this.topEditText = topEditText;
  }

  @Override
  @NonNull
  public RenderableCellEditTexts getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellEdittextsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellEdittextsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout root rather than parent. Attaching
    // follows only if asked for, and then parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.renderable_cell_edittexts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellEdittextsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the error.
    int id;
    // The lookups run in the order bottomEditText, button_positive, linkTextView, topEditText. For
    // example, with only topEditText missing, all three earlier checks pass and id holds
    // R.id.topEditText when the block is left.
    missingId: {
      id = R.id.bottomEditText;
      DynamicEditText bottomEditText = rootView.findViewById(id);
      if (bottomEditText == null) {
        break missingId;
      }

      id = R.id.button_positive;
      DynamicButton buttonPositive = rootView.findViewById(id);
      if (buttonPositive == null) {
        break missingId;
      }

      id = R.id.linkTextView;
      DynamicTextView linkTextView = rootView.findViewById(id);
      if (linkTextView == null) {
        break missingId;
      }

      id = R.id.topEditText;
      DynamicEditText topEditText = rootView.findViewById(id);
      if (topEditText == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a RenderableCellEditTexts.
      return new RenderableCellEdittextsBinding((RenderableCellEditTexts) rootView, bottomEditText,
          buttonPositive, linkTextView, topEditText);
    }
    // getResourceName turns the stored int ID into its package:type/entry name, which is appended
    // to the fixed message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
