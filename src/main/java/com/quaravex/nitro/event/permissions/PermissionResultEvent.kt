package com.quaravex.nitro.event.permissions

/** Posted on the EventBus with the outcome of a runtime permission request. */
class PermissionResultEvent(val permissionRequestCode: Int, val isGranted: Boolean)
