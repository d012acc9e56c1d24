/*
 * Maps three-digit mobile country codes to two-letter country codes at construction; four
 * different codes all map to "US".
 */
package com.quaravex.nitro.tools

class MccCountryMap : HashMap<Int, String>() {
	init {
		put(330, "PR")
		put(310, "US")
		put(311, "US")
		put(312, "US")
		put(316, "US")
		put(283, "AM")
		put(460, "CN")
		put(455, "MO")
		put(414, "MM")
		put(619, "SL")
		put(450, "KR")
		put(634, "SD")
		put(434, "UZ")
		put(232, "AT")
		put(204, "NL")
		put(262, "DE")
		put(247, "LV")
		put(255, "UA")
	}
}
