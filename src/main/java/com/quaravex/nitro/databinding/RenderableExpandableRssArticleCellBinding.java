/*
 * Binds the renderable_expandable_rss_article_cell layout to a holder of twelve typed references
 * plus its RenderableExpandableRSSArticleCell root. Besides DynamicTextViews,
 * DynamicMaterialButtons, DynamicImageButtons and a DynamicImageView, the layout contains a
 * ConstraintLayout, a plain View and a constraint Barrier. inflate always passes the inflated root
 * to bind. bind looks up eleven children by id in alphabetical field order. mainViewGroup is not
 * looked up: it is the root itself, so the holder and getRoot expose the same object under two
 * names. Any missing child stops binding with an exception naming its id.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicImageButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicMaterialButton;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableExpandableRSSArticleCell;

/**
 * The holder is immutable after construction. To see a different view tree, call bind again on
 * that tree's root.
 */
public final class RenderableExpandableRssArticleCellBinding implements ViewBinding {
  /**
   * Also stored as mainViewGroup. Both fields receive the same cast root in bind.
   */
  @NonNull
  private final RenderableExpandableRSSArticleCell rootView;

  /**
   * A Barrier is a ConstraintLayout helper placed in the layout. It is bound like any child and
   * must exist, even though it draws nothing.
   */
  @NonNull
  public final Barrier briefSectionBarrier;

  @NonNull
  public final DynamicMaterialButton collapseButton;

  @NonNull
  public final DynamicMaterialButton expandButton;

  @NonNull
  public final DynamicMaterialButton fullStoryActionButton;

  @NonNull
  public final DynamicImageView image;

  @NonNull
  public final DynamicImageButton likeActionButton;

  /**
   * Holds the root view rather than a child. It is always the same reference that getRoot returns.
   */
  @NonNull
  public final RenderableExpandableRSSArticleCell mainViewGroup;

  @NonNull
  public final DynamicImageButton shareActionButton;

  @NonNull
  public final DynamicTextView summary;

  @NonNull
  public final ConstraintLayout summaryContainer;

  /**
   * Typed as plain View, so callers get no widget-specific methods on it. It must still be present
   * for bind to succeed.
   */
  @NonNull
  public final View summarySeparator;

  @NonNull
  public final DynamicTextView title;

  private RenderableExpandableRssArticleCellBinding(@NonNull RenderableExpandableRSSArticleCell rootView,
      @NonNull Barrier briefSectionBarrier, @NonNull DynamicMaterialButton collapseButton,
      @NonNull DynamicMaterialButton expandButton,
      @NonNull DynamicMaterialButton fullStoryActionButton, @NonNull DynamicImageView image,
      @NonNull DynamicImageButton likeActionButton,
      @NonNull RenderableExpandableRSSArticleCell mainViewGroup,
      @NonNull DynamicImageButton shareActionButton, @NonNull DynamicTextView summary,
      @NonNull ConstraintLayout summaryContainer, @NonNull View summarySeparator,
      @NonNull DynamicTextView title) {
    this.rootView = rootView;
    this.briefSectionBarrier = briefSectionBarrier;
    this.collapseButton = collapseButton;
    this.expandButton = expandButton;
    this.fullStoryActionButton = fullStoryActionButton;
    this.image = image;
    this.likeActionButton = likeActionButton;
    this.mainViewGroup = mainViewGroup;
    this.shareActionButton = shareActionButton;
    this.summary = summary;
    this.summaryContainer = summaryContainer;
    this.summarySeparator = summarySeparator;
    this.title = title;
  }

  @Override
  @NonNull
  public RenderableExpandableRSSArticleCell getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableExpandableRssArticleCellBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and returns the unattached cell.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableExpandableRssArticleCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, inflate returns the cell root instead of the parent, which bind needs. The
    // parent, if non-null, still provides layout params for the root.
    View root = inflater.inflate(R.layout.renderable_expandable_rss_article_cell, parent, false);
    if (attachToParent) {
      // When attachToParent is true, a null parent fails here on addView.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableExpandableRssArticleCellBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Lookups run alphabetically by field. A break leaves the block with id still set to the
    // failing lookup, which the throw below reports.
    missingId: {
      id = R.id.briefSectionBarrier;
      Barrier briefSectionBarrier = rootView.findViewById(id);
      if (briefSectionBarrier == null) {
        break missingId;
      }

      id = R.id.collapseButton;
      DynamicMaterialButton collapseButton = rootView.findViewById(id);
      if (collapseButton == null) {
        break missingId;
      }

      id = R.id.expandButton;
      DynamicMaterialButton expandButton = rootView.findViewById(id);
      if (expandButton == null) {
        break missingId;
      }

      id = R.id.fullStoryActionButton;
      DynamicMaterialButton fullStoryActionButton = rootView.findViewById(id);
      if (fullStoryActionButton == null) {
        break missingId;
      }

      id = R.id.image;
      DynamicImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.likeActionButton;
      DynamicImageButton likeActionButton = rootView.findViewById(id);
      if (likeActionButton == null) {
        break missingId;
      }

      // Unlike its neighbours, this step does no lookup and cannot break out. It casts the root,
      // so a root of the wrong type throws ClassCastException here, before shareActionButton and
      // the later views are checked.
      RenderableExpandableRSSArticleCell mainViewGroup = (RenderableExpandableRSSArticleCell) rootView;

      id = R.id.shareActionButton;
      DynamicImageButton shareActionButton = rootView.findViewById(id);
      if (shareActionButton == null) {
        break missingId;
      }

      id = R.id.summary;
      DynamicTextView summary = rootView.findViewById(id);
      if (summary == null) {
        break missingId;
      }

      id = R.id.summaryContainer;
      ConstraintLayout summaryContainer = rootView.findViewById(id);
      if (summaryContainer == null) {
        break missingId;
      }

      id = R.id.summarySeparator;
      View summarySeparator = rootView.findViewById(id);
      if (summarySeparator == null) {
        break missingId;
      }

      id = R.id.title;
      DynamicTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root is cast a second time. This yields the same object as mainViewGroup, so getRoot
      // and mainViewGroup stay identical.
      return new RenderableExpandableRssArticleCellBinding((RenderableExpandableRSSArticleCell) rootView,
          briefSectionBarrier, collapseButton, expandButton, fullStoryActionButton, image,
          likeActionButton, mainViewGroup, shareActionButton, summary, summaryContainer,
          summarySeparator, title);
    }
    // For example, if every view through summaryContainer is found but summarySeparator is not, id
    // is R.id.summarySeparator and the message gives its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
