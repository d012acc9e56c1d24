/*
 * Binds the language dropdown cell layout: an expand icon, a spinner inside a card, a title, and
 * the root itself under a second name. inflate builds
 * R.layout.renderable_cell_language_dropdown_list and passes it to bind. bind resolves the four
 * children once and throws on the first absent one.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCardView;
import com.quaravex.nitro.templates.RenderableCellLanguageDropdownList;

public final class RenderableCellLanguageDropdownListBinding {
  private final RenderableCellLanguageDropdownList rootView;

  public final DynamicImageView expandImage;

  /**
   * Holds the same object as rootView, so getRoot and this field return one instance.
   */
  public final RenderableCellLanguageDropdownList linearLayout;

  public final Spinner spinner;

  public final RenderableCardView spinnerCard;

  public final DynamicTextView title;

  private RenderableCellLanguageDropdownListBinding(RenderableCellLanguageDropdownList rootView,
      DynamicImageView expandImage, RenderableCellLanguageDropdownList linearLayout,
      Spinner spinner, RenderableCardView spinnerCard, DynamicTextView title) {
    this.rootView = rootView;
    this.expandImage = expandImage;
    this.linearLayout = linearLayout;
    this.spinner = spinner;
    this.spinnerCard = spinnerCard;
    this.title = title;
  }

  public RenderableCellLanguageDropdownList getRoot() {
    return rootView;
  }

  public static RenderableCellLanguageDropdownListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RenderableCellLanguageDropdownListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_cell_language_dropdown_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableCellLanguageDropdownListBinding bind(View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.expand_image;
      DynamicImageView expandImage = rootView.findViewById(id);
      if (expandImage == null) {
        break missingId;
      }

      // Taken from rootView by cast instead of by lookup, so it can never be reported missing and
      // needs no null check. If the root has another type, this line throws ClassCastException
      // before the spinner is searched.
      RenderableCellLanguageDropdownList linearLayout = (RenderableCellLanguageDropdownList) rootView;

      // Lookups continue after the root cast in the order spinner, spinner_card, title. For
      // example, a layout without the card passes the spinner check and reports spinner_card.
      id = R.id.spinner;
      Spinner spinner = rootView.findViewById(id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.spinner_card;
      RenderableCardView spinnerCard = rootView.findViewById(id);
      if (spinnerCard == null) {
        break missingId;
      }

      id = R.id.title;
      DynamicTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Casts rootView a second time for the root field, which yields the same reference as
      // linearLayout.
      return new RenderableCellLanguageDropdownListBinding((RenderableCellLanguageDropdownList) rootView,
          expandImage, linearLayout, spinner, spinnerCard, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
