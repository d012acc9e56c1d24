/*
 * Handles SMS Retriever broadcasts for the activity it was built with, and on success opens the
 * system consent screen that asks the user to share the incoming message. OneTabVerification
 * creates and registers it, and the shared message comes back in the activity's result for
 * SMS_CONSENT_REQUEST.
 */
package com.quaravex.nitro.managers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import app.codec.CodecHelper

class SmsRetrieverReceiver(private val activity: Activity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras
            // The cast needs the broadcast to carry a status extra; if the extras or the status
            // are missing, it throws.
            val smsRetrieverStatus: Status = extras?.get(SmsRetriever.EXTRA_STATUS) as Status

            // Status codes other than success and timeout are ignored without logging.
            when (smsRetrieverStatus.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    // Get consent intent
                    val consentIntent: Intent? = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT)
                    try {
                        activity.startActivityForResult(consentIntent, OneTabVerification.SMS_CONSENT_REQUEST)
                    } catch (e: ActivityNotFoundException) {
                        CodecHelper.logError(e.message)
                    }
                }
                // Timeout means no message arrived while the consent listener was active, so only
                // the status is logged.
                CommonStatusCodes.TIMEOUT -> {
                    // Time out occurred, handle the error.
                    CodecHelper.logError(smsRetrieverStatus.toString())
                }
            }
        }
    }

}
