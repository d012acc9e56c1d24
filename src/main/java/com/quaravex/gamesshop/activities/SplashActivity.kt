package com.quaravex.gamesshop.activities

private const val ANALYTICS_CATEGORY_APP_INFO = "App Info"
private const val ANALYTICS_EVENT_ACTION_ROOT_CHECK_TIMEOUT = "Root Check Timeout"
/**
 * 60 * 1000 = 60000 milliseconds.
 */
private const val ROOT_CHECK_TIMEOUT_DELAY = 60 * 1000L // 60s
private const val APP_STORE = "appStore"
private const val LINK = "link"
