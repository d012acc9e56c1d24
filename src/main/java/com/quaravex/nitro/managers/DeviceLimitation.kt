/*
 * Enforces a per-user device limit through the gatewayUserData service. It fetches the registered
 * device list, and can remove every listed installation and then check the count again.
 * deleteAllDevice starts one deleteOneDevice call per entry, awaits them all, then calls
 * getDevicesInfo and compares the remaining count with the maxDevicesLimitation client setting.
 * Results reach the caller through DevicesLimitationCallBack rather than return values, and each
 * coroutine runs in the caller's lifecycleScope.
 */
package com.quaravex.nitro.managers

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonArray
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.api.Result
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.getValueByKey
import com.quaravex.nitro.tools.performCallSuspended
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeviceLimitation() {
    companion object {
        const val INSTALLATION_UUID = "installationUuid"
        const val DEVICES_LIST = "devices"
        const val MAX_DEVICE_LIMITATION = "maxDevicesLimitation"
        const val popupKey = "deviceLimitationPopUp"
        const val DISMISS_POPUP_KEY = "dismissPopupKey"
        const val ALERT_MESSAGE_DISCONNECTOR_BUTTON = "alertMessageDisconnectorButton"
    }

    /**
     * Looked up on every access instead of being kept in a field.
     */
    private val apiManager: APIManager
        get() = APIManager.getInstance()

    fun deleteAllDevice(
        lifecycleOwner: LifecycleOwner,
        value: HashMap<String, Any>,
        devicesLimitationCallBack: DevicesLimitationCallBack
    ) {
        lifecycleOwner.lifecycleScope.launch {
            // Delete all listed devices in parallel and wait for every request to finish
            value.getValueByKey<Any>(DEVICES_LIST)?.let {
                // At runtime this cast checks only that the entry is an ArrayList; each element is
                // then used as a map keyed by INSTALLATION_UUID.
                val mutableList = it as ArrayList<HashMap<String, Any>>
                // Deletion results are awaited but not inspected; success is judged afterwards
                // from the re-fetched list.
                mutableList.map { item ->
                    async { deleteOneDevice(item[INSTALLATION_UUID].toString()) }
                }.map { it.await() }
            }

            getDevicesInfo(lifecycleOwner, object : DevicesLimitationCallBack {
                override fun onFailed(error: String) {
                    // A fetch failure still reports the input's alert message, not the service
                    // error.
                    devicesLimitationCallBack.onFailed(value[ALERT_MESSAGE_DISCONNECTOR_BUTTON].toString())
                }

                override fun onSuccess(data: Map<String, Any>) {
                    val maxDeviceNumber = Utils.getClientConfigValue(
                        MAX_DEVICE_LIMITATION,
                        "0"
                    )

                    val sizeOfDevices =
                        (data[DEVICES_LIST] as JsonArray).size()

                    // Devices remain at or over the limit after deleting: report the alert message
                    if (sizeOfDevices > 0 && sizeOfDevices >= maxDeviceNumber.toString().toInt()) {
                        devicesLimitationCallBack.onFailed(value[ALERT_MESSAGE_DISCONNECTOR_BUTTON].toString())
                    } else {
                        devicesLimitationCallBack.onSuccess(value)
                    }
                }
            })
        }
    }

    suspend fun deleteOneDevice(installationUuid: String): Boolean {
        return withContext(Dispatchers.IO) {
            when (val result = performCallSuspended(
                apiManager,
                "gatewayUserData",
                "deleteDeviceInfo",
                arrayOf(installationUuid)
            )) {
                is Result.Success -> true
                is Result.Failure -> false
            }
        }
    }

    fun getDevicesInfo(
        lifecycleOwner: LifecycleOwner,
        devicesLimitationCallBack: DevicesLimitationCallBack
    ) {
        // Both callbacks run in this IO-dispatched coroutine, so UI work inside them needs its own
        // switch to the main thread.
        lifecycleOwner.lifecycleScope.launch(
            Dispatchers.IO
        ) {
            when (val result = performCallSuspended(
                apiManager,
                "gatewayUserData",
                "getDevicesInfo",
                emptyArray()
            )) {
                is Result.Success -> {
                    // Stored under DEVICES_LIST so that deleteAllDevice can read it back and cast
                    // it to JsonArray.
                    devicesLimitationCallBack.onSuccess(hashMapOf(DEVICES_LIST to (result.data as JsonArray)))
                }

                is Result.Failure -> devicesLimitationCallBack.onFailed(result.error.toString())
            }
        }
    }
}
