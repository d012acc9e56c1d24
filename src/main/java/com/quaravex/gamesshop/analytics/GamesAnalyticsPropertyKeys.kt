/*
 * Holds the analytics property key used to report the installer.
 */
package com.quaravex.gamesshop.analytics

const val ANALYTICS_PROPERTY_KEY_INSTALLER = "Installer"
