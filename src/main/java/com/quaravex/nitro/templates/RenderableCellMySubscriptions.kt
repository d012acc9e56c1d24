/*
 * Builds a subscriptions screen cell that lists the user's owned subscriptions and then the
 * subscription packages they can still buy, all inside the subscriptions_layout container. setData
 * must run first: it reads every display flag from the cell's data map and then calls addData to
 * rebuild the list. Owned subscriptions come from the settings manager and purchasable types from
 * the flavor delegate, matched on the string form of each subscription's typeId. Each row's
 * helpers write derived display strings such as status, price, expiry and remaining days back into
 * that row's map. The map is then handed to the row's DynamicViewContainer. Buy clicks and
 * restore-dialog button presses go through the companion's static handlers.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView


import com.quaravex.nitro.Subscription

import app.codec.CodecHelper
import com.quaravex.nitro.tools.Currency
import com.quaravex.gamesshop.managers.DialogClickDispatcher
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.NitroDialog
import com.quaravex.nitro.NitroDialogBuilder
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.SpannedText
import com.quaravex.nitro.tools.getLocalizedResourceString

import de.o2.android.app.games.R

import java.math.BigDecimal
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

class RenderableCellMySubscriptions : RenderableCellConstraintLayout {

	/**
	 * Set by every constructor before any inflation, so all LayoutInflater calls use the context
	 * the cell was created with.
	 */
	private lateinit var mContext: Context
	/**
	 * Raw cell configuration from the last setData call. addData reads the empty-view flags from
	 * it, and setUpPrice reads the price-postfix flag from it.
	 */
	var mData: HashMap<String, Any?>? = null
	/**
	 * Output date pattern for the expiry line. setData takes it from "expiredDateFormat" in the
	 * cell data, falling back to the simple_date_output_format string resource.
	 */
	private var expiredDateFormat: String? = null

	/**
	 * When true, addPackages returns without adding any package row while the user has at least
	 * one active subscription.
	 */
	private var restrictIfSubscribed: Boolean = false
	/**
	 * Assigned only in addData, and only when owned subscriptions are shown and the owned map is
	 * empty. addSubscriptions reads it to decide whether to add the owned empty view.
	 */
	private var showOwnedSubscriptionsEmptyView: Boolean = false
	/**
	 * The owned empty view is added directly to this cell, so this reference is what lets addData
	 * remove it again on the next rebuild.
	 */
	private var ownedSubscriptionEmptyView: View? = null
	private var showPurchasableSubscriptionsEmptyView: Boolean = false
	/**
	 * When true, only the last owned row shows its horizontal rule. When false, each rule keeps
	 * whatever visibility the row layout gives it.
	 */
	private var needToShowSeparatorOnLastView: Boolean = true
	/**
	 * Comes from the cell data and controls the per-row cancel button. The deactivation block
	 * instead reads the client config through showSubscriptionDeactivationButton().
	 */
	private var showSubscriptionDeactivationButton: Boolean = true
	private var shouldHideDeactivationBlockOnCancelledSubscription: Boolean = false
	private var showOwnedSubscriptions: Boolean = true
	private var showAvailableSubscriptions: Boolean = true
	private var showSubscriptionPrice: Boolean = true
	private var showPriceForSubscribedUser: Boolean = false
	private var shouldShowRemainingCreditsForContingentSubscription: Boolean = false
	/**
	 * Together with the subscribed flag from the settings manager, this hides the buy button on
	 * every package row.
	 */
	private var hideSubscribeButton = false

	/**
	 * Each of the three constructors stores the context and then calls _init, which currently has
	 * an empty body.
	 */
	constructor(context: Context) : super(context) {
		mContext = context
		_init()
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		mContext = context
		_init()
	}

	constructor(context: Context, attrs: AttributeSet, defStyle: Int)
	: super(context, attrs, defStyle) {
		mContext = context
		_init()
	}

	private fun _init() {
	}


	/**
	 * Rebuilds the list from scratch: it clears old rows and the owned empty view, renders owned
	 * rows, then renders package rows for the types the user does not already own. The container
	 * starts GONE, and only the add methods make it VISIBLE when they have rows to show.
	 */
	private fun addData() {
		var mySubscriptions: HashMap<String, HashMap<String, Any?>>? = null
		val subscriptions = findViewById<View>(R.id.subscriptions_layout) as LinearLayout
		// removeAllViews reaches only rows inside the container. The owned empty view lives on the
		// cell itself, so it is removed on the next line.
		subscriptions.removeAllViews()
		removeView(ownedSubscriptionEmptyView)
		subscriptions.visibility = View.GONE
		if (showOwnedSubscriptions) {
			// A null map here skips the owned rows, the owned-type filtering and the empty-view
			// flag checks. Package rows can still be added afterwards.
			mySubscriptions = NitroApplication.getInstance().settingsManager.subscriptions.value as HashMap<String, HashMap<String, Any?>>?
		} else {
			// With owned subscriptions hidden, an empty map still lets the code below run, and no
			// available type gets removed from the package list.
			mySubscriptions = HashMap()
		}
		val availableSubscriptions =
			NitroApplication.getInstance().flavorDelegate.purchasableSubscriptionTypes as HashMap<String, HashMap<String, Any?>>?
		var availableSubscriptionsLeft: HashMap<String, HashMap<String, Any?>>? = null
		if (availableSubscriptions != null && showAvailableSubscriptions) {
			// Shallow copy, so removing owned types does not shrink availableSubscriptions, which
			// addSubscriptions still needs for name and category lookups. The inner maps stay the
			// same objects, so the writes made in addPackages land in them.
			availableSubscriptionsLeft = HashMap(availableSubscriptions)
		}
		if (mySubscriptions != null) {
			for ((_, value) in mySubscriptions) {
				// Keys are the string form of typeId. For example, an owned subscription with
				// typeId 12 removes key "12" from the packages still on offer.
				availableSubscriptionsLeft?.remove("" + value["typeId"])
			}
			if (showOwnedSubscriptions) {
				if (mySubscriptions.isEmpty()) {
					showOwnedSubscriptionsEmptyView =
						Utils.parseBooleanValue(
							Utils.getValueByPath(
								"showOwnedSubscriptionsEmptyView", mData
							), false)
				}
			}
			if (showAvailableSubscriptions) {
				// This checks the full purchasable map, not the filtered one, so owning every type
				// does not by itself turn this flag on.
				if (availableSubscriptions == null || availableSubscriptions.isEmpty())
					showPurchasableSubscriptionsEmptyView = Utils.parseBooleanValue(
						Utils.getValueByPath(
							"showPurchasableSubscriptionsEmptyView",
							mData
						), false)
			}
			// Receives the unfiltered purchasable map so each owned row can still find its package
			// by typeId.
			addSubscriptions(subscriptions, mySubscriptions, availableSubscriptions)
		}

		// If available subscriptions are hidden or missing, availableSubscriptionsLeft is null,
		// and addPackages either adds nothing or adds the purchasable empty view.
		if (NitroApplication.getInstance().flavorDelegate.showSubscriptionPackages())
			addPackages(subscriptions, availableSubscriptionsLeft)
	}

	/**
	 * Adds one package_list_item row per purchasable type, filling each type's map with display
	 * keys before passing it to the row's DynamicViewContainer. Rows appear in HashMap iteration
	 * order.
	 */
	private fun addPackages(
		subscriptions: LinearLayout,
		availableSubscriptions: HashMap<String, HashMap<String, Any?>>?
	) {
		if (restrictIfSubscribed) {
			val activeSubscriptions =
				NitroApplication.getInstance().settingsManager.activeSubscriptions.value
			// Any non-empty active-subscriptions collection suppresses all package rows, and the
			// purchasable empty view as well.
			if (activeSubscriptions != null && activeSubscriptions.size > 0)
				return
		}
		if (availableSubscriptions != null && availableSubscriptions.size != 0) {
			subscriptions.visibility = View.VISIBLE

			for ((_, value) in availableSubscriptions) {
				val itemView =
					LayoutInflater.from(mContext).inflate(R.layout.package_list_item, subscriptions, false)
				val contentView = itemView.findViewById<View>(R.id.content_view) as DynamicViewContainer
				NitroApplication.getInstance().flavorDelegate.setPackageImage(value, itemView)


				val packageButton = itemView.findViewById<View>(R.id.packageListItem_buy) as Button
				NitroApplication.getInstance().flavorDelegate.setupSubscriptionBuyButton(packageButton, value)

				// A resource boolean adds a "nameFormatted" key built by placing the package name
				// into a translated title format.
				if (resources.getBoolean(R.bool.addLabelToSubscriptionDescription)) {
				    value["nameFormatted"] =
					    String.format(LocalizationManager.getInstance()
						    .getTranslatedStringById(R.string.subscriptions_activity_package_description_title_format), value["name"])
				}

				// The package's own id is copied to subscriptionTypeId before flattenAttributes
				// runs on the map.
				value["subscriptionTypeId"] = value["id"]
				Utils.flattenAttributes(value)

				val price = value["subscriptionTypePrice"] as HashMap<String, Any?>?
				if (showSubscriptionPrice) {
					if (price != null && price.isNotEmpty()) {
						// The same map is passed as both target and duration source, so the
						// formatted price goes under "price" and the duration comes from the
						// package's own attributes.
						setUpPrice(value, value, price, "price")
					}
				}
				// The click passes the same map that the row displays, so the buy action sees
				// every key written above.
				packageButton.setOnClickListener { onPackageBuyClicked(this, packageButton, value, it) }
				if (NitroApplication.getInstance().settingsManager.subscribed.value && hideSubscribeButton) {
					packageButton.visibility = View.GONE
				}

				// Without in-app purchase support, the buy button is hidden and the description,
				// MYSUBSCRIPTIONS_TEXT and header_title keys are overwritten with "no
				// subscription" texts.
				if (!NitroApplication.getInstance().applicationManager.canSupportInAppPurchase()) {
					packageButton.visibility = View.GONE
					value["description"] =  R.string.no_subscription_description.getLocalizedResourceString()
					value["MYSUBSCRIPTIONS_TEXT"] = R.string.no_subscription_description.getLocalizedResourceString()
					value["header_title"]= R.string.no_subscription.getLocalizedResourceString()

				}

				// Called after every write to the map, so the container renders the final keys.
				contentView.setData(value)
				subscriptions.addView(itemView)
			}
		} else {
			if (showPurchasableSubscriptionsEmptyView) showPurchasableSubscriptionsEmptyView(
				subscriptions
			)
		}
	}

	/**
	 * Adds one subscription_list_item row per owned subscription, running each field helper before
	 * contentView.setData. Index i counts rows in HashMap iteration order, and the separator and
	 * deactivation logic rely on it to find the last row.
	 */
	private fun addSubscriptions(
		subscriptions: LinearLayout,
		mySubscriptions: HashMap<String, HashMap<String, Any?>>?,
		availableSubscriptions: HashMap<String, HashMap<String, Any?>>?
	) {
		if (mySubscriptions != null && mySubscriptions.size != 0) {
			subscriptions.visibility = View.VISIBLE
			var i = 0
			for ((_, value) in mySubscriptions) {
				// May be null when the owned type is no longer purchasable. The name override and
				// the category-based credit check are then skipped.
				val packag = availableSubscriptions?.get("" + value["typeId"])
				val itemView =
					LayoutInflater.from(mContext)
						.inflate(R.layout.subscription_list_item, subscriptions, false)
				val contentView = itemView.findViewById<View>(R.id.content_view) as DynamicViewContainer
				// The package's name replaces the subscription's own name only when the package
				// has a non-null name.
				if (packag != null && packag["name"] != null) {
					value["name"] = packag["name"]
				}
				setSubscriptionPrice(value, itemView)
				setSubscriptionExpiryDate(value, itemView)
				setSubscriptionStatus(value, itemView)
				setSubscriptionRemainingCredit(value, packag, itemView)
				setSubscriptionRemainingDays(value, itemView)
				setSubscriptionImage(value, itemView)
				setSubscriptionCancelButton(value, itemView)
				setSubscriptionStatusButton(value, itemView)
				setSubscriptionRestoreButton(value, itemView)
				setSubscriptionSeparator(mySubscriptions.size, i, itemView)
				// Reads the client config through showSubscriptionDeactivationButton(), not the
				// field of the same name that comes from the cell data. The block is handled only
				// on the last row.
				if (!showSubscriptionDeactivationButton() && i == mySubscriptions.size - 1) {
					setSubscriptionDeactivationBlock(mySubscriptions.size, i, itemView, value)
				}

				contentView.setData(value)
				subscriptions.addView(itemView)
				i++
			}
		} else {
			if (showOwnedSubscriptionsEmptyView) showOwnedSubscriptionsEmptyView()
		}
	}

	/**
	 * Writes a translated "status" string into the map. First it checks canceled, then whether
	 * endDate has passed, then active, trial and subState. The billing-flow flag switches several
	 * branches to setInAppBillingStatus texts. Example: canceled=false, endDate yesterday and
	 * billing flow off gives "expired".
	 */
	private fun setSubscriptionStatus(
		value: HashMap<String, Any?>,
		itemView: View
	) {
		val status = itemView.findViewById<View>(R.id.statusLabel) as TextView
		status.text = LocalizationManager.getInstance()
			.getTranslatedStringById(R.string.subscriptionsActivity_subscription_status)

		val timeNow = com.quaravex.nitro.tools.Utils.currentTimeMillis()

		if (value["canceled"] as kotlin.Boolean) {
			// Canceled but still running until endDate: the text shows active, trial or inactive,
			// and only after endDate does it show cancelled.
			if (timeNow < Utils.parseUtcDate(value["endDate"] as String?).time) {
				if (value["active"] as Boolean) {
					if (value["trialEndDate"] != null) {
						// For trial rows the separate status label is hidden, and the trial text
						// travels only in the map.
						status.visibility = View.GONE
						value["status"] =
							LocalizationManager.getInstance()
								.getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_trial)
					} else
						value["status"] =
							LocalizationManager.getInstance()
								.getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_active)
				} else {
					//if not active, we should not display trial status in any condition
					value["status"] =
						LocalizationManager.getInstance()
							.getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_inactive)
				}
			} else {
				value["status"] =
					LocalizationManager.getInstance()
						.getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_cancelled)
			}
		} else {
			// Not canceled, with an endDate already reached. In the billing flow only a
			// TAGGED_FOR_CANCEL subState gets the detailed text, and everything else becomes
			// inactive.
			if ((value["endDate"] != null) && (timeNow >= Utils.parseUtcDate(value["endDate"].toString()).time)) {
				if (NitroApplication.getInstance().applicationManager.inAppBillingFlowEnabled()) {
					if ((value[SUB_STATE] != null) && (value[SUB_STATE] == TAGGED_FOR_CANCEL)) {
						setInAppBillingStatus(value)
					} else {
						value["status"] = LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_inactive)
					}
				} else {
					value["status"] =
						LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_expired)
				}
			} else {
				// Not expired, or no endDate at all. Active rows are split by trial; without the
				// billing flow, a trial hides the label just like the canceled branch does.
				if (value["active"] as Boolean) {
					if (value["trialEndDate"] != null) {
						if (NitroApplication.getInstance().applicationManager.inAppBillingFlowEnabled()) {
							if ((value[SUB_STATE] != null) && (value[SUB_STATE] == TAGGED_FOR_CANCEL)) {
								setInAppBillingStatus(value)
							} else {
								value["status"] = LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_active)
							}
						} else {
							status.visibility = View.GONE
							value["status"] = LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_trial)
						}
					} else {
						// An active non-trial subscription tagged for cancellation shows the
						// billing-flow text, or plain "cancelled" outside the billing flow.
						if ((value[SUB_STATE] != null) && (value[SUB_STATE] == TAGGED_FOR_CANCEL)) {
							if (NitroApplication.getInstance().applicationManager.inAppBillingFlowEnabled()) {
								setInAppBillingStatus(value)
							} else {
								value["status"] = LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_cancelled)
							}
						} else {
							value["status"] = LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_active)
						}
					}
				} else {
					// An inactive row first gets pending or inactive, and in the billing flow a
					// TAGGED_FOR_CANCEL subState then overwrites that text.
					if ((value[SUB_STATE] != null) && ("PENDING" == value[SUB_STATE])) {
						value["status"] = LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_pending)
					} else {
						value["status"] = LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_inactive)
					}
					if (NitroApplication.getInstance().applicationManager.inAppBillingFlowEnabled()) {
						if ((value[SUB_STATE] != null) && (value[SUB_STATE] == TAGGED_FOR_CANCEL)) {
							setInAppBillingStatus(value)
						}
					}
				}
			}
		}
	}

	/**
	 * Picks one of four tagged-for-cancellation texts. With an endDate, the short-formatted date
	 * is inserted into an active or inactive variant; without one, a dateless variant is used.
	 * Only a state equal to "ACTIVE" selects the active variant.
	 */
	private fun setInAppBillingStatus(value: HashMap<String, Any?>){

		if (value[END_DATE] != null) {
			val endDate: Date = Utils.parseDateTime(value[END_DATE] as String)
			val formattedDate: String = Utils.formatDateShort(endDate)
			val state = value[STATE]

			if (state == ACTIVE) {
				value["status"] = String.format(LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_active_will_be_canceled_on_end_date), formattedDate)
			} else {
				value["status"] = String.format(LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_inactive_will_be_canceled_on_end_date), formattedDate)
			}
		} else {
			if (value[STATE] == ACTIVE) {
				value["status"] = LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_active_tagged_for_cancellation)
			} else {
				value["status"] = LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_inactive_tagged_for_cancellation)
			}
		}
	}

	private fun setSubscriptionStatusButton(
		value: HashMap<String, Any?>,
		itemView: View
	) {
		NitroApplication.getInstance().flavorDelegate.setSubscriptionStatusButton(value, itemView)

	}

	/**
	 * Hidden when the cell data disables it. Otherwise the label reads "manage" in the billing
	 * flow and "cancel" outside it, and the user manager receives the button together with the row
	 * map.
	 */
	private fun setSubscriptionCancelButton(
		value: HashMap<String, Any?>,
		itemView: View
	) {
		val subscriptionCancelButton = itemView.findViewById<View>(R.id.subscription_cancelButton) as Button
		if (!showSubscriptionDeactivationButton) {
			subscriptionCancelButton.visibility = View.GONE
		} else {

			if (NitroApplication.getInstance().applicationManager.inAppBillingFlowEnabled()) {
				subscriptionCancelButton.text = LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_manage_subscription)
			} else {
				subscriptionCancelButton.text = LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_cancel)
			}
			NitroApplication.getInstance().userManager.setSubscriptionCancelButton(subscriptionCancelButton, value)
		}
	}

	/**
	 * Example with three rows: when the flag is set, rows 0 and 1 hide the rule and row 2 shows
	 * it.
	 */
	private fun setSubscriptionSeparator(
		listSize: Int,
		currentIndex: Int,
		itemView: View
	) {
		val horizontalRule = itemView.findViewById<View>(R.id.horizontalRule)

		if (needToShowSeparatorOnLastView) {

			if (currentIndex != listSize - 1) {
				horizontalRule.visibility = View.GONE
			} else {
				horizontalRule.visibility = View.VISIBLE
			}
		}
	}

	/**
	 * Shows the translated HTML deactivation message on the last row. It stays hidden there only
	 * when the cell asks for that and the subscription is tagged for cancellation with an endDate.
	 */
	private fun setSubscriptionDeactivationBlock(
		listSize: Int,
		currentIndex: Int,
		itemView: View,
		value: HashMap<String, Any?>
	) {
		val deactivationBlock = itemView.findViewById<View>(R.id.deactivationBlock) as LinearLayout


		if (currentIndex != listSize - 1) {
			deactivationBlock.visibility = View.GONE
		} else {
			// Both a truthy taggedForCancellation and a present endDate are needed to count as
			// canceling.
			val isInCancelingState = (Utils.toBoolean(value["taggedForCancellation"]) && value["endDate"] != null)
			if (shouldHideDeactivationBlockOnCancelledSubscription && isInCancelingState) {
				deactivationBlock.visibility = View.GONE
			} else {
				val deactivationMessage = deactivationBlock.findViewById<View>(R.id.deactivationMessage) as DynamicTextView
				val templateText = LocalizationManager.getInstance()
					.getTranslatedStringById(R.string.subscriptionsActivity_subscription_deactivation_message)
				val message = SpannedText(Utils.fromHtml(templateText))
				deactivationMessage.setContent(message)
				deactivationBlock.visibility = View.VISIBLE
			}
		}
	}


	/**
	 * While the trial is still running, this writes a "remainingDays" text and shows the
	 * remainingDays view. The count is the number of calendar days between the start of today and
	 * the start of the trial's end day.
	 */
	private fun setSubscriptionRemainingDays(
		value: HashMap<String, Any?>,
		itemView: View
	) {
		// The key must be present, and nothing at all changes for rows without a trial.
		if (!value.containsKey("trialEndDate")) return

		val timeNow = com.quaravex.nitro.tools.Utils.currentTimeMillis()
		val timeTrialEnds = Utils.parseUtcDate(value["trialEndDate"] as String?).time
		if (timeNow < timeTrialEnds) {
			val remainingDays = itemView.findViewById<View>(R.id.remainingDays) as TextView
			remainingDays.visibility = View.VISIBLE
			val now = Date()
			val trialEnddate = value["trialEndDate"] as String
			val trialEndsTime = Utils.parseDateTime(trialEnddate)
			val nowCalendar = com.quaravex.nitro.tools.Utils.startOfDay(now)
			val trialEndCalendar = com.quaravex.nitro.tools.Utils.startOfDay(trialEndsTime)

			var days = 0
			// Steps one day at a time from today's midnight to the end day's midnight. Example:
			// now Monday 23:00 and trial ending Wednesday 01:00 gives 2, not the 1 that elapsed
			// hours would suggest.
			while (nowCalendar.before(trialEndCalendar)) {
				nowCalendar.add(Calendar.DATE, 1)
				days++
			}

			val dateTrialEndsFormatted = com.quaravex.nitro.tools.Utils.formatDateShort(com.quaravex.nitro.tools.Utils.parseDateTime(value["trialEndDate"] as String))
			// The plural resource yields a string name, not display text. That name is looked up
			// in LocalizationManager, and the translated format is then filled with the day count.
			val stringId = getResources().getQuantityString(
				R.plurals.subscriptionsActivity_subscription_remainingDays_format,
				days,
				days,
				dateTrialEndsFormatted
			)
			val remainingDaysFormat = LocalizationManager.getInstance().getTranslatedStringByName(stringId)
			value["remainingDays"] = String.format(remainingDaysFormat, days)

		}
	}

	/**
	 * Writes "endDateFormatted" only for rows tagged for cancellation that have an endDate, using
	 * expiredDateFormat. In the billing flow it returns early, leaving the expiry view untouched.
	 */
	private fun setSubscriptionExpiryDate(
		value: HashMap<String, Any?>,
		itemView: View
	) {
		if (NitroApplication.getInstance().applicationManager.inAppBillingFlowEnabled()) {
			return
		}

		val expiry = itemView.findViewById<View>(R.id.expiryDate) as TextView
		if(Utils.toBoolean(value["taggedForCancellation"]) && value["endDate"] != null) {
			expiry.visibility = View.VISIBLE
			val endDate: Date = Utils.parseDateTime(value["endDate"] as String)
			var endDateForamtted: String? = null
			// If the pattern or formatting throws, the error is logged and the expiry format
			// receives null in place of the date.
			try {
				endDateForamtted =
					Utils.getSimpleDateFormat("output", expiredDateFormat, Locale.getDefault()).format(
						endDate
					)
			} catch (e: Exception) {
				e.printStackTrace()
				CodecHelper.logErrorWithThrowable(e.message, e)
			}
			value["endDateFormatted"] = String.format(
				LocalizationManager.getInstance()
					.getTranslatedStringById(R.string.subscription_expiry_format), endDateForamtted
			)
		}
	}

	private fun setSubscriptionImage(
		value: HashMap<String, Any?>,
		itemView: View
	) {
		NitroApplication.getInstance().flavorDelegate.setSubscriptionImage(value, itemView)
	}

	/**
	 * Hides the price view when both price flags are off, during a trial, or when there is no
	 * "price" entry. Otherwise setUpPrice writes "priceFormatted", taking the duration from the
	 * nested subscriptionType map.
	 */
	private fun setSubscriptionPrice(
		value: HashMap<String, Any?>,
		itemView: View
	) {
		val price = itemView.findViewById<View>(R.id.price) as TextView

		if (!showSubscriptionPrice && !showPriceForSubscribedUser || value["trialEndDate"] != null ||
			value["price"] == null) {
			price.visibility = View.GONE
		} else {
			val prices = value["price"] as HashMap<String, Any?>?
			val subscriptionType = value["subscriptionType"] as HashMap<String, Any?>? ?: return
			Utils.flattenAttributes(subscriptionType)

			if (prices != null && prices.isNotEmpty()) {
				setUpPrice(value, subscriptionType, prices, "priceFormatted")
			}
		}
	}

	/**
	 * Shows the credits text for contingent subscriptions when the cell enables it. Otherwise the
	 * matching package's typeCategory decides: the container is visible only for "CONTINGENT".
	 * With neither applying, visibility is left unchanged.
	 */
	private fun setSubscriptionRemainingCredit(
		value: HashMap<String, Any?>,
		map: HashMap<String, Any?>?,
		itemView: View
	) {
		val remainingCreditsContainer = itemView.findViewById<ViewGroup>(R.id.remainingCreditsContainer)
		if (shouldShowRemainingCreditsForContingentSubscription && Subscription.isContingentSubscription(value as HashMap<String, Any>)) {
			remainingCreditsContainer.visibility = View.VISIBLE;
			val remainingCredits = itemView.findViewById<DynamicTextView>(R.id.remainingCredits)
			remainingCredits.setContent(
				LocalizationManager.getInstance().getTranslatedStringById(
					R.string.subscriptionsActivity_subscription_remaining_credit,
					Subscription.getContingentsAmount(value as HashMap<String, Any>, NitroApplication.getInstance().flavorDelegate.appContingentContentTypes)
				)
			)
		} else if (map != null) {
			val typeCategory = map["typeCategory"]
			if (typeCategory != null) {

				remainingCreditsContainer.visibility = View.VISIBLE;
				when (typeCategory.toString()) {
					// contingent subscriptions keep the container visible
					"CONTINGENT" -> {}
					else -> remainingCreditsContainer.visibility = View.GONE;
				}
			}
		}
	}

	/**
	 * Builds a two-button confirmation dialog whose message is filled, in the app locale, with the
	 * formatted price and the translated duration of the subscription. The row map goes to
	 * DialogClickDispatcher so the chosen action can act on this subscription.
	 */
	private fun showRestoreConfirmationDialog(context: Context, value: HashMap<String, Any?>) {
		val price = com.quaravex.nitro.tools.Utils.formatPrice(BigDecimal(((value["price"] as HashMap<String, Any>)["amount"] as String)), Currency.valueOfSafe(((value["price"] as HashMap<String, Any>)["currency"] as String?)))

		val duration = Subscription.getTranslatedSubscriptionDuration(value["subscriptionType"] as HashMap<String, Any>)
		val message = String.format(
			NitroApplication.getInstance().settingsManager.locale,
			LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionRestoration_confirmation_message),
			price, duration
		)
		val builder = NitroDialogBuilder(context)
		builder.title = LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionRestoration_confirmation_title)
		builder.titleTextSize = NitroApplication.getInstance().resources.getInteger(R.integer.dialog_title_text_size).toString()
		builder.setContent(message, 1)
		builder.addButton(DialogInterface.BUTTON_NEGATIVE, LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_cancel))
		builder.addButton(DialogInterface.BUTTON_POSITIVE, LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionRestoration_confirmation_positive))
		builder.delegate = DialogClickDispatcher(
			context, value, 1
		)
		builder.orientation = NitroDialog.Orientation.HORIZONTAL
		builder.show()
	}

	/**
	 * The restore button is visible only when the feature is enabled, the subscription is tagged
	 * for cancellation and active, and the billing flow is off. The click listener is attached
	 * regardless of visibility.
	 */
	private fun setSubscriptionRestoreButton(value: HashMap<String, Any?>, itemView: View) {
		val subscriptionRestoreButton = itemView.findViewById<Button>(R.id.subscription_restoreButton)
		subscriptionRestoreButton.text = LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_restore)
		subscriptionRestoreButton.visibility =
			if(NitroApplication.getInstance().settingsManager.isFeatureEnabled(
					"showRestoreSubscriptionButton",
					false
				) && Utils.toBoolean(value["taggedForCancellation"]) &&
				Utils.toBoolean(value["active"]) &&
				!NitroApplication.getInstance().applicationManager.inAppBillingFlowEnabled()){
				View.VISIBLE
		} else {
			View.GONE
		}
		subscriptionRestoreButton.setOnClickListener {
			showRestoreConfirmationDialog(itemView.context, value)
		}
	}

	private fun showOwnedSubscriptionsEmptyView() {
		// This view is added to the cell itself, not to the subscriptions layout, so removeAllViews()
		// in addData does not reach it and addData removes it separately. It stays visible while
		// that layout is GONE.
		val ownedSubscriptionEmptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_my_subscription, this, false)
		val title = ownedSubscriptionEmptyView.findViewById<View>(R.id.title) as TextView
		val subtitle = ownedSubscriptionEmptyView.findViewById<View>(R.id.subtitle) as TextView
		title.text =
			LocalizationManager.getInstance().getTranslatedStringById(R.string.my_subscription_empty_title)
		subtitle.text =
			LocalizationManager.getInstance().getTranslatedStringById(R.string.my_subscription_empty_subtitle)
		addView(ownedSubscriptionEmptyView)
		this.ownedSubscriptionEmptyView = ownedSubscriptionEmptyView
	}

	/**
	 * Unlike the owned empty view, this one goes inside the subscriptions container, so addData's
	 * removeAllViews clears it.
	 */
	private fun showPurchasableSubscriptionsEmptyView(subscriptions: LinearLayout) {
		val purchasableSubscriptionsEmptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_purchasable_subscription, subscriptions, false)
		val title = purchasableSubscriptionsEmptyView.findViewById<View>(R.id.description) as TextView
		title.text =
			LocalizationManager.getInstance().getTranslatedStringById(R.string.purchasable_subscription_empty_description)
		subscriptions.addView(purchasableSubscriptionsEmptyView)
	}


	/**
	 * Client-config value, defaulting to "true", so the deactivation block is handled only when
	 * the config turns the button off.
	 */
	private fun showSubscriptionDeactivationButton(): Boolean {
		return Utils.toBoolean(NitroApplication.getInstance().settingsManager.getValueFromClientConfig("showSubscriptionDeactivationButton", "true"))
	}

	/**
	 * Writes a formatted price into originalMap under priceKey. The duration postfix is added only
	 * when the cell data enables it, map has a durationUnit and the translated duration is
	 * non-empty. Example: price text P with duration D gives "P / D"; otherwise it gives "P " with
	 * a trailing space.
	 */
	private fun setUpPrice(originalMap: HashMap<String, Any?>, map: HashMap<String, Any?>, priceMap: HashMap<String, Any?>, priceKey: String) {
		var loadBillingPlugin = false
		if (Utils.getBooleanOrDefault(mData, CELL_SHOW_SUBSCRIPTION_PRICE_POSTFIX, false) && map.containsKey(DURATION_UNIT)) {
			loadBillingPlugin = true
		}
		val price = Utils.formatPrice(
			BigDecimal(priceMap["amount"] as String?),
			Currency.valueOfSafe(priceMap["currency"] as String?)
		)
		val duration = Subscription.getTranslatedSubscriptionDuration(map as HashMap<String, Any>)
		if (loadBillingPlugin && !TextUtils.isEmpty(duration)) {
			originalMap[priceKey] = String.format("%s / " + duration, price)
		} else {
			originalMap[priceKey] = String.format("%s ", price)
		}
	}

	/**
	 * Every flag is assigned before addData runs, because the rebuild reads them. Missing keys
	 * fall back to the defaults given here.
	 */
	override fun setData(data: HashMap<String, Any?>?) {
		mData = data;
		restrictIfSubscribed = Utils.parseBooleanValue(
			Utils.getValueByPath("restrictIfSubscribed", mData), false)
		needToShowSeparatorOnLastView = Utils.parseBooleanValue(
			Utils.getValueByPath("needToShowSeparatorOnLastView", mData), true)
		showSubscriptionDeactivationButton = Utils.parseBooleanValue(
			Utils.getValueByPath("showSubscriptionDeactivationButton", mData), true)
		showOwnedSubscriptions = Utils.parseBooleanValue(
			Utils.getValueByPath("showOwnedSubscriptions", mData), true)
		showAvailableSubscriptions = Utils.parseBooleanValue(
			Utils.getValueByPath("showAvailableSubscriptions", mData), true)
		showSubscriptionPrice = Utils.parseBooleanValue(
			Utils.getValueByPath("showSubscriptionsPrice", mData), true)
		showPriceForSubscribedUser = Utils.parseBooleanValue(
			Utils.getValueByPath("showSubscriptionPriceForSubscribedUser", mData), false)
		shouldShowRemainingCreditsForContingentSubscription = Utils.parseBooleanValue(
			Utils.getValueByPath("shouldShowRemainingCreditsForContingentSubscription", mData), false)
		expiredDateFormat = Utils.getValueOrDefault(mData, "expiredDateFormat", resources.getString(R.string.simple_date_output_format)) as String?
		shouldHideDeactivationBlockOnCancelledSubscription = Utils.parseBooleanValue(
			Utils.getValueByPath("shouldHideDeactivationBlockOnCancelledSubscription", mData), false)
		hideSubscribeButton = Utils.parseBooleanValue(Utils.getValueByPath("hideSubscribeButton", mData), false)

		addData()

		// The parent receives the data only after the rows have been rebuilt.
		super.setData(data)
	}

	/**
	 * Map keys and state values shared by the status, billing-flow and price helpers.
	 */
	companion object {
		const val ACTIVE = "ACTIVE"
		const val TAGGED_FOR_CANCEL = "TAGGED_FOR_CANCEL"
		const val SUB_STATE = "subState"
		const val STATUS = "status"
		const val END_DATE = "endDate"
		const val STATE = "state"
		const val DURATION_UNIT = "durationUnit"
		const val DURATION_VALUE = "durationValue"
		const val TRIAL_END_DATE = "trialEndDate"
		/**
		 * A mutable JVM field rather than a constant, naming the cell-data key that enables the
		 * price duration postfix.
		 */
		@JvmField
		var CELL_SHOW_SUBSCRIPTION_PRICE_POSTFIX = "showSubscriptionPricePostfix"


		/**
		 * Forwards the buy click with the package map and the button to the library's default
		 * click dispatch under a fixed key.
		 */
		@JvmStatic
		fun onPackageBuyClicked(cell: RenderableCellMySubscriptions, button: Button, map: HashMap<String, Any?>, view: View) {
			Library.dispatchClickWithDefaultKey(cell.context, "my_subscriptions_buy_subscription", button, map)
		}

		/**
		 * The positive button restores the subscription by the map's "id" and dismisses the
		 * dialog, and the negative button only dismisses it. The completion call and the debug log
		 * run for every button value.
		 */
		@JvmStatic
		fun onRestoreDialogClicked(context: Context, textValueMap: HashMap<String, Any?>, dialog: NitroDialog, which: Int, url: Any?, completion: Library.ClickCallback?) {
			when (which) {
				DialogInterface.BUTTON_POSITIVE -> {
					NitroApplication.getInstance().flavorDelegate.restoreSubscription(context, textValueMap["id"].toString())
					dialog.dismiss()
				}
				DialogInterface.BUTTON_NEGATIVE -> {
					dialog.dismiss()
				}
			}

			completion?.isFinished()

			CodecHelper.logDebug("Clicked button: $which URL: $url")
		}
	}
}
