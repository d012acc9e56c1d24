/*
 * Holds typed references to the views of the renderable_edit_text_material layout: a
 * DynamicButton, a DynamicCheckBox, a TextInputEditText with its TextInputLayout, a ProgressBar
 * and a TextView, all under a RenderableEditTextMaterial root. Callers either go through an
 * inflate overload, which always ends in bind, or pass an already inflated root straight to bind.
 * bind looks up each child by id in a fixed order. It builds the holder only when all six are
 * found, and otherwise throws an exception that names the first missing id.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicCheckBox;
import com.quaravex.nitro.templates.RenderableEditTextMaterial;

/**
 * Every field is final and set once by the private constructor, so an instance always reflects the
 * views found by the single bind call that created it.
 */
public final class RenderableEditTextMaterialBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns the custom root type rather than a
   * plain View.
   */
  @NonNull
  private final RenderableEditTextMaterial rootView;

  @NonNull
  public final DynamicButton btnSubmit;

  @NonNull
  public final DynamicCheckBox cbTerms;

  @NonNull
  public final TextInputEditText etInput;

  @NonNull
  public final TextInputLayout etLayout;

  @NonNull
  public final ProgressBar pbLoader;

  @NonNull
  public final TextView tvErrorCheckbox;

  private RenderableEditTextMaterialBinding(@NonNull RenderableEditTextMaterial rootView,
      @NonNull DynamicButton btnSubmit, @NonNull DynamicCheckBox cbTerms,
      @NonNull TextInputEditText etInput, @NonNull TextInputLayout etLayout,
      @NonNull ProgressBar pbLoader, @NonNull TextView tvErrorCheckbox) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.cbTerms = cbTerms;
    this.etInput = etInput;
    this.etLayout = etLayout;
    this.pbLoader = pbLoader;
    this.tvErrorCheckbox = tvErrorCheckbox;
  }

  @Override
  @NonNull
  public RenderableEditTextMaterial getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableEditTextMaterialBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableEditTextMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root instead of the parent, and bind
    // needs that root. A non-null parent still supplies the layout params. Attaching is done by
    // hand just below.
    View root = inflater.inflate(R.layout.renderable_edit_text_material, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableEditTextMaterialBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // A null lookup breaks out of this block to the throw below. The only normal exit is the
    // return at its end, once all six views are found.
    missingId: {
      id = R.id.btnSubmit;
      DynamicButton btnSubmit = rootView.findViewById(id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.cbTerms;
      DynamicCheckBox cbTerms = rootView.findViewById(id);
      if (cbTerms == null) {
        break missingId;
      }

      id = R.id.etInput;
      TextInputEditText etInput = rootView.findViewById(id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.etLayout;
      TextInputLayout etLayout = rootView.findViewById(id);
      if (etLayout == null) {
        break missingId;
      }

      id = R.id.pbLoader;
      ProgressBar pbLoader = rootView.findViewById(id);
      if (pbLoader == null) {
        break missingId;
      }

      id = R.id.tvErrorCheckbox;
      TextView tvErrorCheckbox = rootView.findViewById(id);
      if (tvErrorCheckbox == null) {
        break missingId;
      }

      // The cast requires the root itself to be a RenderableEditTextMaterial. Any other root type
      // throws ClassCastException even when every child was found.
      return new RenderableEditTextMaterialBinding((RenderableEditTextMaterial) rootView, btnSubmit,
          cbTerms, etInput, etLayout, pbLoader, tvErrorCheckbox);
    }
    // id still holds the id that failed. For example, if btnSubmit is found but cbTerms is not,
    // the message names the cbTerms resource in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
