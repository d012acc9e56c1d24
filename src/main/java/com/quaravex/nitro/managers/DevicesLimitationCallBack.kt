package com.quaravex.nitro.managers

/**
 * Outcome of DeviceLimitation.getDevicesInfo / deleteAllDevice: the device data (or the caller's
 * map) on success, an error text on failure.
 */
interface DevicesLimitationCallBack {
    fun onFailed(error: String)
    fun onSuccess(data: Map<String, Any>)
}
