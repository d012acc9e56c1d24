/*
 * Carries whether the banner is visible and how long the change should animate.
 */
package com.quaravex.nitro.templates

data class BannerVisibilityChanged(val visible: Boolean, val animationDuration: Long)
