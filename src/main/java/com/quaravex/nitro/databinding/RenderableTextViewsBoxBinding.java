/*
 * Wraps the renderable_text_views_box layout in an object that holds its RenderableTextViewsBox
 * root and three DynamicTextView children: description, subTitle and title. Both inflate overloads
 * end in bind, and bind is the only place the fields are resolved, so a binding is either complete
 * or never built. Callers that already have the inflated hierarchy can call bind directly.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableTextViewsBox;

public final class RenderableTextViewsBoxBinding {
  @NonNull
  private final RenderableTextViewsBox rootView;

  @NonNull
  public final DynamicTextView description;

  @NonNull
  public final DynamicTextView subTitle;

  @NonNull
  public final DynamicTextView title;

  private RenderableTextViewsBoxBinding(@NonNull RenderableTextViewsBox rootView,
      @NonNull DynamicTextView description, @NonNull DynamicTextView subTitle,
      @NonNull DynamicTextView title) {
    this.rootView = rootView;
    this.description = description;
    this.subTitle = subTitle;
    this.title = title;
  }

  @NonNull
  public RenderableTextViewsBox getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableTextViewsBoxBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is built detached, and the inflater has no parent to
    // create layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableTextViewsBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root; with true it would
    // return the parent, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.renderable_text_views_box, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here, so a parent is
      // required whenever attaching.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableTextViewsBoxBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    missingId: {
      id = R.id.description;
      DynamicTextView description = (DynamicTextView) rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.subTitle;
      DynamicTextView subTitle = (DynamicTextView) rootView.findViewById(id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.title;
      DynamicTextView title = (DynamicTextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Lookups run in the order description, subTitle, title, so if two are absent the message
      // names the first one reached.
      return new RenderableTextViewsBoxBinding((RenderableTextViewsBox) rootView, description,
          subTitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
