/*
 * Defines the fixed strings sent to analytics as categories, event actions and event values for
 * homepage and game events. The prefix tells the role: CATEGORY names the category, EVENT_ACTION
 * the action and EVENT_VALUE a detail attached to an event.
 */
package com.quaravex.gamesshop.analytics

// General Tags

const val ANALYTICS_EVENT_ACTION_NEW_APP_INFO = "New App Info"
const val ANALYTICS_CATEGORY_HOMEPAGE = "Homepage"


// Game Tags

const val ANALYTICS_EVENT_ACTION_MORE_BUTTON_CLICKED = "More Button Clicked"
const val ANALYTICS_EVENT_ACTION_DOWNLOAD_STARTED = "Download Started"
const val ANALYTICS_EVENT_ACTION_DOWNLOAD_PAUSED = "Download Paused"
const val ANALYTICS_EVENT_ACTION_DOWNLOAD_RESUMED = "Download Resumed"
const val ANALYTICS_EVENT_ACTION_DOWNLOAD_FAILED = "Download Failed"
const val ANALYTICS_EVENT_ACTION_DOWNLOAD_CANCELLED = "Download Cancelled"
const val ANALYTICS_EVENT_ACTION_DOWNLOAD_SUCCEEDED = "Download Succeeded"
const val ANALYTICS_EVENT_VALUE_PACKAGE_PARSING_FAILED = "Package Parsing Failed"
const val ANALYTICS_EVENT_ACTION_INSTALLATION_FAILED = "Installation Failed"
const val ANALYTICS_EVENT_ACTION_INSTALLATION_CANCELLED = "Installation Cancelled"
const val ANALYTICS_EVENT_ACTION_INSTALLATION_SUCCEEDED = "Installation Succeeded"
const val ANALYTICS_CATEGORY_GAME = "Game"

/**
 * These categories separate the three kinds of game: installable mobile, HTML5 and cloud.
 */
const val ANALYTICS_CATEGORY_MOBILE_GAME = "Mobile Game"
const val ANALYTICS_CATEGORY_HTML5_GAME = "HTML5 Game"
const val ANALYTICS_CATEGORY_CLOUD_GAME = "Cloud Game"
const val ANALYTICS_EVENT_ACTION_CLICK_INSTALL_GAME = "Click Install Game"
const val ANALYTICS_EVENT_ACTION_CLICK_UPDATE_GAME = "Click Update Game"
const val ANALYTICS_EVENT_ACTION_CLICK_PLAY_GAME = "Click Play Game"
const val ANALYTICS_EVENT_ACTION_CLICK_PLAY_HTML5_GAME = "Click Play HTML5 Game"
const val ANALYTICS_EVENT_VALUE_DEVICE_CANNOT_OPEN_HTML5_GAME = "Device can't to open HTML5 game"
/**
 * Holds the same text as ANALYTICS_EVENT_ACTION_CLICK_PLAY_HTML5_GAME, so analytics cannot tell
 * events sent with either constant apart.
 */
const val ANALYTICS_EVENT_ACTION_PLAY_HTML5_GAME = "Click Play HTML5 Game"
const val ANALYTICS_EVENT_ACTION_PLAY_HTML5_GAME_FAILED = "Play HTML5 Game Failed"
const val ANALYTICS_EVENT_ACTION_CLICK_UNINSTALL_GAME = "Click Uninstall Game"
const val ANALYTICS_EVENT_ACTION_SHARE_GAME = "Click Share Game"
const val ANALYTICS_EVENT_VALUE_BROWSER = "Browser"
const val ANALYTICS_EVENT_VALUE_CUSTOM_TAB = "Custom Tab"
const val ANALYTICS_EVENT_ACTION_SUBMIT_RATING = "Click Submit Rating"
