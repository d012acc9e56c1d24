/*
 * Finds an image URL in an article map. It takes the first enclosure whose type contains "image",
 * then the first img src in the summary HTML, and returns null if neither matches.
 */
package com.quaravex.nitro.tools

import java.util.regex.Pattern

class RSSArticleHelper {

	fun extractImageUrl(article: HashMap<String, Any>) =
		extractImageUrlFromEnclosures(article)
			?: extractImageUrlFromSummary(article)

	fun extractImageUrlFromEnclosures(article: HashMap<String, Any>): String? {
		if (!article.containsKey("enclosures")) {
			return null
		}
		val enclosures = article["enclosures"] as ArrayList<HashMap<String, Any>>
		enclosures.forEach {
			val type = it["type"] as String

			if (type.contains("image")) {
				return it["url"] as String
			}
		}
		return null
	}

	fun extractImageUrlFromSummary(data: HashMap<String, Any>): String? {
		if (!data.containsKey("summary")) {
			return null
		}

		val summary = data["summary"] as String
		// Group 1 captures the src value up to its closing quote; for example <img alt="x"
		// src='a.png'> gives a.png.
		val pattern = Pattern.compile("<img\\s+.*?src=['\"]([^'\">]+)['\"]")
		val matcher = pattern.matcher(summary)

		return if (matcher.find()) {
			val src = matcher.group(1)
			src
		} else {
			null
		}
	}
}
