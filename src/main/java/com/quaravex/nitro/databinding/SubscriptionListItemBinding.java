/*
 * Gives typed access to the views of the subscription_list_item layout so callers need not look
 * them up one by one. Both inflate overloads build the tree from that layout, optionally add it to
 * a parent, and pass the new view to bind. bind finds twenty child views by ID, stops at the first
 * one that is absent, and otherwise passes them with the root to the private constructor. The root
 * is held twice: privately as rootView, which getRoot returns, and publicly as contentView. Every
 * field is final and set once, so a binding keeps the views it was bound to for its whole life.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableLinearLayout;

/**
 * Each required view of the layout is a public final field. findViewById is generic, so the
 * declared field types act as casts, and a view of another class fails with ClassCastException
 * when it is assigned.
 */
public final class SubscriptionListItemBinding implements ViewBinding {
  /**
   * Top of the inflated or bound tree, returned by getRoot; it is the same object as contentView.
   */
  @NonNull
  private final RenderableLinearLayout rootView;

  @NonNull
  public final Barrier barrier;

  /**
   * Not looked up by ID: bind casts the root itself into this field, so it equals getRoot() and
   * has no missing-ID check of its own.
   */
  @NonNull
  public final RenderableLinearLayout contentView;

  @NonNull
  public final LinearLayout deactivationBlock;

  @NonNull
  public final DynamicTextView deactivationMessage;

  @NonNull
  public final View deactivationSeparator;

  @NonNull
  public final DynamicTextView expiryDate;

  @NonNull
  public final DynamicTextView headline;

  @NonNull
  public final View horizontalRule;

  @NonNull
  public final DynamicImageView ivSubscription;

  @NonNull
  public final DynamicTextView price;

  @NonNull
  public final DynamicTextView remainingCredits;

  @NonNull
  public final RelativeLayout remainingCreditsContainer;

  @NonNull
  public final DynamicTextView remainingDays;

  @NonNull
  public final DynamicTextView status;

  @NonNull
  public final DynamicTextView statusLabel;

  @NonNull
  public final RelativeLayout subscriptionActionContainer;

  @NonNull
  public final DynamicButton subscriptionCancelButton;

  @NonNull
  public final DynamicImageView subscriptionListItemRemainingCreditsImage;

  @NonNull
  public final DynamicButton subscriptionRestoreButton;

  @NonNull
  public final RenderableLinearLayout textContainer;

  @NonNull
  public final DynamicTextView tvStatus;

  /**
   * Private, so instances come only from bind, after every child has been found non-null; the
   * constructor only stores references and checks nothing.
   */
  private SubscriptionListItemBinding(@NonNull RenderableLinearLayout rootView,
      @NonNull Barrier barrier, @NonNull RenderableLinearLayout contentView,
      @NonNull LinearLayout deactivationBlock, @NonNull DynamicTextView deactivationMessage,
      @NonNull View deactivationSeparator, @NonNull DynamicTextView expiryDate,
      @NonNull DynamicTextView headline, @NonNull View horizontalRule,
      @NonNull DynamicImageView ivSubscription, @NonNull DynamicTextView price,
      @NonNull DynamicTextView remainingCredits, @NonNull RelativeLayout remainingCreditsContainer,
      @NonNull DynamicTextView remainingDays, @NonNull DynamicTextView status,
      @NonNull DynamicTextView statusLabel, @NonNull RelativeLayout subscriptionActionContainer,
      @NonNull DynamicButton subscriptionCancelButton,
      @NonNull DynamicImageView subscriptionListItemRemainingCreditsImage,
      @NonNull DynamicButton subscriptionRestoreButton,
      @NonNull RenderableLinearLayout textContainer, @NonNull DynamicTextView tvStatus) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.contentView = contentView;
    this.deactivationBlock = deactivationBlock;
    this.deactivationMessage = deactivationMessage;
    this.deactivationSeparator = deactivationSeparator;
    this.expiryDate = expiryDate;
    this.headline = headline;
    this.horizontalRule = horizontalRule;
    this.ivSubscription = ivSubscription;
    this.price = price;
    this.remainingCredits = remainingCredits;
    this.remainingCreditsContainer = remainingCreditsContainer;
    this.remainingDays = remainingDays;
    this.status = status;
    this.statusLabel = statusLabel;
    this.subscriptionActionContainer = subscriptionActionContainer;
    this.subscriptionCancelButton = subscriptionCancelButton;
    this.subscriptionListItemRemainingCreditsImage = subscriptionListItemRemainingCreditsImage;
    this.subscriptionRestoreButton = subscriptionRestoreButton;
    this.textContainer = textContainer;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public RenderableLinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the caller receives a detached row and must
   * add it to a container itself.
   */
  @NonNull
  public static SubscriptionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create fitting layout params for the root;
    // attaching is always left false here and done by hand below, so one path serves both the
    // attached and detached cases.
    View root = inflater.inflate(R.layout.subscription_list_item, parent, false);
    // With attachToParent true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each child in a fixed order and returns a binding only when all are present; the
   * first absent ID in that order is the one reported. The view passed in must be the layout's
   * root, since it is cast to RenderableLinearLayout.
   */
  @NonNull
  public static SubscriptionListItemBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID whose lookup
    // just failed.
    int id;
    // Each break leaves this block, skipping the constructor call and landing on the error path
    // after it.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = rootView.findViewById(id);
      if (barrier == null) {
        break missingId;
      }

      // No null check is needed, because the cast of a non-null root cannot yield null; a root of
      // another view type throws ClassCastException here.
      RenderableLinearLayout contentView = (RenderableLinearLayout) rootView;

      id = R.id.deactivationBlock;
      LinearLayout deactivationBlock = rootView.findViewById(id);
      if (deactivationBlock == null) {
        break missingId;
      }

      id = R.id.deactivationMessage;
      DynamicTextView deactivationMessage = rootView.findViewById(id);
      if (deactivationMessage == null) {
        break missingId;
      }

      id = R.id.deactivationSeparator;
      View deactivationSeparator = rootView.findViewById(id);
      if (deactivationSeparator == null) {
        break missingId;
      }

      id = R.id.expiryDate;
      DynamicTextView expiryDate = rootView.findViewById(id);
      if (expiryDate == null) {
        break missingId;
      }

      id = R.id.headline;
      DynamicTextView headline = rootView.findViewById(id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.horizontalRule;
      View horizontalRule = rootView.findViewById(id);
      if (horizontalRule == null) {
        break missingId;
      }

      id = R.id.ivSubscription;
      DynamicImageView ivSubscription = rootView.findViewById(id);
      if (ivSubscription == null) {
        break missingId;
      }

      id = R.id.price;
      DynamicTextView price = rootView.findViewById(id);
      if (price == null) {
        break missingId;
      }

      id = R.id.remainingCredits;
      DynamicTextView remainingCredits = rootView.findViewById(id);
      if (remainingCredits == null) {
        break missingId;
      }

      id = R.id.remainingCreditsContainer;
      RelativeLayout remainingCreditsContainer = rootView.findViewById(id);
      if (remainingCreditsContainer == null) {
        break missingId;
      }

      id = R.id.remainingDays;
      DynamicTextView remainingDays = rootView.findViewById(id);
      if (remainingDays == null) {
        break missingId;
      }

      id = R.id.status;
      DynamicTextView status = rootView.findViewById(id);
      if (status == null) {
        break missingId;
      }

      id = R.id.statusLabel;
      DynamicTextView statusLabel = rootView.findViewById(id);
      if (statusLabel == null) {
        break missingId;
      }

      id = R.id.subscription_action_container;
      RelativeLayout subscriptionActionContainer = rootView.findViewById(id);
      if (subscriptionActionContainer == null) {
        break missingId;
      }

      id = R.id.subscription_cancelButton;
      DynamicButton subscriptionCancelButton = rootView.findViewById(id);
      if (subscriptionCancelButton == null) {
        break missingId;
      }

      id = R.id.subscriptionListItem_remainingCredits_image;
      DynamicImageView subscriptionListItemRemainingCreditsImage = rootView.findViewById(id);
      if (subscriptionListItemRemainingCreditsImage == null) {
        break missingId;
      }

      id = R.id.subscription_restoreButton;
      DynamicButton subscriptionRestoreButton = rootView.findViewById(id);
      if (subscriptionRestoreButton == null) {
        break missingId;
      }

      id = R.id.textContainer;
      RenderableLinearLayout textContainer = rootView.findViewById(id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      DynamicTextView tvStatus = rootView.findViewById(id);
      if (tvStatus == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded; the root goes in once as rootView and
      // again through contentView.
      return new SubscriptionListItemBinding((RenderableLinearLayout) rootView, barrier,
          contentView, deactivationBlock, deactivationMessage, deactivationSeparator, expiryDate,
          headline, horizontalRule, ivSubscription, price, remainingCredits,
          remainingCreditsContainer, remainingDays, status, statusLabel, subscriptionActionContainer,
          subscriptionCancelButton, subscriptionListItemRemainingCreditsImage,
          subscriptionRestoreButton, textContainer, tvStatus);
    }
    // Turns the failing ID into its full package:type/entry name, for example one ending in
    // id/deactivationBlock when that is the first lookup to fail, so the message names the layout
    // entry instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
