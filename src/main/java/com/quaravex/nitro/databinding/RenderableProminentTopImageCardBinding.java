/*
 * Binds the renderable_prominent_top_image_card layout, giving typed access to twelve views under
 * a RenderableProminentTopImageCard root: a MaterialCardView, a ConstraintLayout, five Guidelines,
 * a DynamicImageView, three DynamicTextViews and a DynamicButton. Both inflate methods end in
 * bind, which looks each view up by id in a fixed alphabetical order. bind stops at the first
 * absent view and throws a NullPointerException that names it. The constructor runs only after all
 * twelve lookups succeed, so every public field of a returned binding is non-null.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableProminentTopImageCard;

public final class RenderableProminentTopImageCardBinding implements ViewBinding {
  @NonNull
  private final RenderableProminentTopImageCard rootView;

  @NonNull
  public final DynamicButton actionButton;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final ConstraintLayout cardConstraintLayout;

  @NonNull
  public final Guideline cardEndGuideline;

  @NonNull
  public final Guideline cardStartGuideline;

  @NonNull
  public final Guideline cardTopGuideline;

  @NonNull
  public final DynamicTextView description;

  @NonNull
  public final DynamicTextView disclaimer;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final DynamicImageView prominentImage;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final DynamicTextView title;

  /**
   * Parameters follow the same order as the lookups in bind, which is also the order of the
   * fields.
   */
  private RenderableProminentTopImageCardBinding(@NonNull RenderableProminentTopImageCard rootView,
      @NonNull DynamicButton actionButton, @NonNull MaterialCardView card,
      @NonNull ConstraintLayout cardConstraintLayout, @NonNull Guideline cardEndGuideline,
      @NonNull Guideline cardStartGuideline, @NonNull Guideline cardTopGuideline,
      @NonNull DynamicTextView description, @NonNull DynamicTextView disclaimer,
      @NonNull Guideline endGuideline, @NonNull DynamicImageView prominentImage,
      @NonNull Guideline startGuideline, @NonNull DynamicTextView title) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.card = card;
    this.cardConstraintLayout = cardConstraintLayout;
    this.cardEndGuideline = cardEndGuideline;
    this.cardStartGuideline = cardStartGuideline;
    this.cardTopGuideline = cardTopGuideline;
    this.description = description;
    this.disclaimer = disclaimer;
    this.endGuideline = endGuideline;
    this.prominentImage = prominentImage;
    this.startGuideline = startGuideline;
    this.title = title;
  }

  @Override
  @NonNull
  public RenderableProminentTopImageCard getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableProminentTopImageCardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableProminentTopImageCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps root as the inflated card rather than the parent, which
    // bind needs; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.renderable_prominent_top_image_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableProminentTopImageCardBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that is reported.
    int id;
    // When card is missing but actionButton is found, the break fires with id still set to card,
    // so the message names id/card and the ten ids after it are never searched.
    missingId: {
      id = R.id.actionButton;
      DynamicButton actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.card;
      // findViewById searches the root and all its descendants, so the binding records each view
      // but not which one contains which.
      MaterialCardView card = rootView.findViewById(id);
      if (card == null) {
        break missingId;
      }

      id = R.id.cardConstraintLayout;
      ConstraintLayout cardConstraintLayout = rootView.findViewById(id);
      if (cardConstraintLayout == null) {
        break missingId;
      }

      id = R.id.cardEndGuideline;
      // The result is cast to the declared type, so a view with this id that is not a Guideline
      // throws ClassCastException here instead of the missing-view error.
      Guideline cardEndGuideline = rootView.findViewById(id);
      if (cardEndGuideline == null) {
        break missingId;
      }

      id = R.id.cardStartGuideline;
      Guideline cardStartGuideline = rootView.findViewById(id);
      if (cardStartGuideline == null) {
        break missingId;
      }

      id = R.id.cardTopGuideline;
      Guideline cardTopGuideline = rootView.findViewById(id);
      if (cardTopGuideline == null) {
        break missingId;
      }

      id = R.id.description;
      DynamicTextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.disclaimer;
      DynamicTextView disclaimer = rootView.findViewById(id);
      if (disclaimer == null) {
        break missingId;
      }

      id = R.id.endGuideline;
      Guideline endGuideline = rootView.findViewById(id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.prominentImage;
      DynamicImageView prominentImage = rootView.findViewById(id);
      if (prominentImage == null) {
        break missingId;
      }

      id = R.id.startGuideline;
      Guideline startGuideline = rootView.findViewById(id);
      if (startGuideline == null) {
        break missingId;
      }

      id = R.id.title;
      DynamicTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // A root of another class fails this cast with ClassCastException.
      return new RenderableProminentTopImageCardBinding((RenderableProminentTopImageCard) rootView,
          actionButton, card, cardConstraintLayout, cardEndGuideline, cardStartGuideline,
          cardTopGuideline, description, disclaimer, endGuideline, prominentImage, startGuideline,
          title);
    }
    // getResourceName gives a package:type/entry string, so a missing title view yields a message
    // ending in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
