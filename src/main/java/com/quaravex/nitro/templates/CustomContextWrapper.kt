/*
 * Wraps a context so that getAssets returns the asset manager taken from its resources rather than
 * the base context's own.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager

class CustomContextWrapper(base: Context) : ContextWrapper(base) {
	override fun getAssets(): AssetManager {
		return resources.assets
	}
}
