/*
 * Waits for the PermissionResultEvent carrying its request code and forwards the outcome to the
 * callback as granted or denied. After that event it drops itself from the shared set and the
 * event bus.
 */
package com.quaravex.nitro.tools

import com.quaravex.nitro.event.permissions.PermissionResultEvent
import org.greenrobot.eventbus.Subscribe

data class PermissionResultHelper(
	private val permissionResultCallback: PermissionResultCallback?,
	private val requestCode: Int
) {
	
	companion object {
		/**
		 * Holds each pending helper until its event arrives. As a data class, helpers with equal
		 * callback and request code count as one entry.
		 */
		private val listeners: MutableSet<PermissionResultHelper> = mutableSetOf()
	}
	
	init {
		listeners.add(this)
		Utils.registerForEventBus(this)
	}
	
	
	@Subscribe
	fun onPermissionEvent(permissionResultEvent: PermissionResultEvent) {
		if (permissionResultEvent.permissionRequestCode != requestCode) {
			return
		}
		if (permissionResultEvent.isGranted) {
			permissionResultCallback?.onPermissionGranted(requestCode)
		} else {
			permissionResultCallback?.onPermissionDenied(requestCode)
		}
		listeners.remove(this)
		Utils.unRegisterForEventBus(this)
	}
	
}
