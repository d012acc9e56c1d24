/*
 * Copies article, genre, subscription and purchase fields from loosely typed maps into event
 * builders or Bundles, and routes events to the application's AnalyticsManager. Each appender
 * writes a property only when its source value is non-null. The builder versions return the
 * builder so calls can chain. Both publish functions end in publishUsing, which does nothing when
 * the event or wrapper is null.
 */
package com.quaravex.nitro.analytics

import android.os.Bundle
import com.quaravex.nitro.NitroApplication
import events.AnalyticsEvent2
import events.EventBuilder
import events.EventWrapper
import events.putProperty

/**
 * Values are converted with toString, so a numeric id 42 becomes "42"; genres are added last
 * through appendGenreDetails.
 */
fun EventBuilder.appendArticleDetails(article: HashMap<String, Any?>?): EventBuilder {
	if (article != null) {
		article["id"]?.let { this.putProperty("Article Id", it.toString()) }
		article["title"]?.let { this.putProperty("Article Name", it.toString()) }
		article["licensorName"]?.let { this.putProperty("Licensor", it.toString()) }
		article["contentType"]?.let { this.putProperty("Article Type", it.toString()) }
		this.appendGenreDetails(article)
	}
	return this
}

/**
 * It keeps only genre entries that are maps with a String name, so [{name=Drama}, {id=3}] yields
 * [Drama], written as the text "[Drama]". A missing or non-list genres value, or one with no
 * names, adds nothing.
 */
fun EventBuilder.appendGenreDetails(article: HashMap<String, Any?>?): EventBuilder = apply {
	with(
			(article?.get("genres") as? ArrayList<*>)
	) {
		this?.mapNotNull { (it as? HashMap<*, *>)?.get("name") as? String }
				?.takeIf { it.isNotEmpty() }?.let {
					this@appendGenreDetails.putProperty("Genres", it.toString())
				}
	}
}

/**
 * Unlike the EventBuilder version, this one also writes Publisher, skips genres and returns
 * nothing.
 */
fun Bundle.appendArticleDetails(article: HashMap<String, Any?>?) {
	if (article == null) {
		return
	}
	article["id"]?.let { this.putProperty("Article Id", it.toString()) }
	article["title"]?.let { this.putProperty("Article Name", it.toString()) }
	article["licensorName"]?.let { this.putProperty("Licensor", it.toString()) }
	article["contentType"]?.let { this.putProperty("Article Type", it.toString()) }
	article["publisher"]?.let { this.putProperty("Publisher", it.toString()) }
}

fun EventBuilder.appendSubscriptionDetails(
		subscription: HashMap<String, Any?>,
): EventBuilder = apply {
	// Both id and name must be present; if either is missing, neither property is written.
	subscription["id"]?.toString()?.let { id ->
		subscription["name"]?.toString()?.let { name ->
			appendSubscriptionDetails(id, name)
		}
	}
}

/**
 * pricePoint is stored as Purchase Amount and subId as Transaction Id.
 */
fun EventBuilder.appendSubscriptionDetails(id: String?, name: String?, pricePoint: String? = null, subId: String? = null): EventBuilder = apply {
	id?.let { this.putProperty("Subscription Type Id", it) }
	name?.let { this.putProperty("Subscription Type Name", it) }
	pricePoint?.let { this.putProperty("Purchase Amount", it) }
	subId?.let { this.putProperty("Transaction Id", it) }
}

/**
 * A null map or a missing amount leaves the builder unchanged.
 */
fun EventBuilder.appendPurchaseDetails(purchase: HashMap<String, Any?>?): EventBuilder =
		this.appendPurchaseDetails(amount = purchase?.get("amount")?.toString())

fun EventBuilder.appendPurchaseDetails(amount: String?): EventBuilder = apply {
	amount?.let { this.putProperty("Purchase Amount", it) }
}

fun Bundle.appendSubscriptionDetails(id: String?, name: String?, pricePoint: String? = null, subId: String? = null) {
	id?.let { this.putProperty("Subscription Type Id", it) }
	name?.let { this.putProperty("Subscription Type Name", it) }
	pricePoint?.let { this.putProperty("Purchase Amount", it) }
	subId?.let { this.putProperty("Transaction Id", it) }
}

/**
 * This is resolved from the application singleton on every access and is not cached.
 */
val analyticsManager: AnalyticsManager
	get() = NitroApplication.getInstance().analyticsManager

val publicationsProvider: AnalyticPublicationsProvider?
	get() = NitroApplication.getInstance().publicationsProvider

/**
 * The application's provider; the function form Kotlin callers use (Java: getPublicationsProvider()).
 */
@JvmName("requirePublicationsProvider")
fun getPublicationsProvider(): AnalyticPublicationsProvider = NitroApplication.getInstance().publicationsProvider

/**
 * Call form of publish for Kotlin callers: publish(event[, priority]).
 */
@JvmName("publishEvent")
fun publish(event: AnalyticsEvent2?, priority: Int = 1) = event.publish(priority)

@JvmName("publishEventWrapper")
fun publish(wrapper: EventWrapper?) = wrapper.publish()

@JvmOverloads
fun AnalyticsEvent2?.publish(priority: Int = 1) {
	this.publishUsing(analyticsManager, priority)
}

fun EventWrapper?.publish() =
		this.publishUsing(analyticsManager)

fun AnalyticsEvent2?.publishUsing(
		manager: AnalyticsManager,
		priority: Int = 1,
) {
	if (this != null) {
		manager.publishEvent(this, priority)
	}
}

fun AnalyticsEvent2?.publishUsing(
		manager: AnalyticsManager,
		intent: () -> Int = { 1 },
) {
	// The lambda runs even when the receiver is null, because only the inner overload checks for
	// null.
	publishUsing(manager, intent.invoke())
}

fun EventWrapper?.publishUsing(
		manager: AnalyticsManager,
) {
	if (this != null) {
		manager.publishWrapper(this)
	}
}
