/*
 * Drives a phone-number PIN login. sendPin asks the API to send a PIN and stores the token it
 * returns. verifyPin sends the entered PIN with that token and passes the user's access and
 * refresh tokens to a callback. Both run the request on the IO dispatcher in the activity's
 * lifecycle scope and handle the result on the main thread. The SMS helpers register a receiver
 * for SMS Retriever broadcasts and start the user-consent listener. Because the token is shared
 * object state, sendPin must succeed before verifyPin is called.
 */
package com.quaravex.nitro.managers

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.phone.SmsRetrieverClient
import com.google.android.gms.tasks.Task
import com.google.gson.JsonObject
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.api.Result
import com.quaravex.nitro.tools.performCallSuspended
import com.quaravex.nitro.tools.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.codec.CodecHelper

object OneTabVerification {
    /**
     * Holds the token from the last successful sendPin; verifyPin sends it with the PIN, so until
     * a send succeeds it still has its initial value.
     */
    private var genericToken = ""

    /**
     * Request code passed to startActivityForResult by the receiver, so the activity can pick out
     * the consent result in onActivityResult.
     */
    const val SMS_CONSENT_REQUEST = 2
    /**
     * As a lateinit field, calling unRegisterBroadcast before registerBroadcast throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var smsVerificationReceiver: BroadcastReceiver

    /**
     * Initialize the SMS broadcast receiver
     */
    fun initBroadcastReceiver(activity: Activity) {
        smsVerificationReceiver = SmsRetrieverReceiver(activity)
    }

    fun registerBroadcast(activity: Activity) {
        initBroadcastReceiver(activity)
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // The permission argument accepts broadcasts only from senders holding the SMS Retriever
        // send permission; each call builds a new receiver, so the field tracks only the latest
        // one.
        activity.registerReceiver(smsVerificationReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
    }

    fun unRegisterBroadcast(activity: Activity) {
        activity.unregisterReceiver(smsVerificationReceiver);
    }

    // Listens for SMS User Consent broadcasts from any sender
    fun startListenForUserConsent(context: Context): Task<Void> {
        val client: SmsRetrieverClient = SmsRetriever.getClient(context)
        return client.startSmsUserConsent(null)
    }


    fun sendPin(msisdn: String, activity: AppCompatActivity) {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val lcmGenerateApiToken = performCallSuspended(
                APIManager.getInstance(),
                "lcm",
                "sendPin",
                arrayOf(msisdn)
            )
            withContext(Dispatchers.Main) {
                when (lcmGenerateApiToken) {
                    is Result.Success -> {
                        //Save the Api token generated
                        val hashMap = Utils.toHashMap(lcmGenerateApiToken.data as JsonObject, true)
                        // A missing "token" key is stored as the text "null", because Kotlin's
                        // toString on a null value gives that.
                        genericToken = hashMap["token"].toString()
                    }
                    is Result.Failure -> {
                        val exception = lcmGenerateApiToken.error.toString()
                        CodecHelper.logDebug(exception)
                    }
                }
            }
        }
    }

    fun verifyPin(pin: String, activity: AppCompatActivity, callBack: PinVerificationCallBack) {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val lcmGenerateApiToken = performCallSuspended(APIManager.getInstance(), "lcm", "verifyPin", arrayOf(pin, genericToken))
            withContext(Dispatchers.Main) {
                when (lcmGenerateApiToken) {
                    is Result.Failure -> {
                        // An error that is not a String is reported as an empty message.
                        callBack.verifyFailed(lcmGenerateApiToken.error as? String ?: "")
                    }
                    is Result.Success -> {
                        //read the user access token and refresh token
                        val userObject = Utils.toHashMap(lcmGenerateApiToken.data as JsonObject, true)
                        val userAccessToken: String
                        val refreshToken: String?
                        if (userObject["userAccessToken"] is HashMap<*, *>) {
                            with(userObject["userAccessToken"] as HashMap<*, *>) {
                                userAccessToken = this["accessToken"] as? String ?: ""
                                refreshToken = this["refreshToken"] as? String
                            }
                        } else {
                            userAccessToken = userObject["access_token"] as? String ?: ""
                            refreshToken = userObject["refresh_token"] as? String
                        }
                        callBack.verifySuccess(userAccessToken, refreshToken ?: "")
                    }
                }
            }
        }
    }
}
