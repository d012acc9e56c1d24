package com.quaravex.nitro.templates

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.ProgressBar
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.managers.OneTabVerification
import com.quaravex.nitro.managers.UserManager
import com.quaravex.nitro.tools.ActivityResultCallback
import com.quaravex.nitro.tools.ActivityResultHelper
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.setDynamicViewContent
import de.o2.android.app.games.R
import kotlinx.coroutines.*
import java.util.regex.Pattern

/**
 * automaticVerificationDialogView : is dialog alone that contain progress bar and
 * after the progress bar failed to catch the verification message it shows sign in
 */


class RenderableAutomaticVerificationDialog @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RenderableConstraintLayout(context, attrs, defStyleAttr) {

    var job: Job? = null
    /**
     * UI work runs on Main. The progress loop switches to Default.
     */
    val scope = CoroutineScope(Job() + Dispatchers.Main)
    var phoneNumber: String = ""


    private val resultCallback = object : ActivityResultCallback {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            var message: String? = null
            if (data != null) {
                //Get SMS message content
                message =
                    data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            }
            // With no data or no SMS extra, nothing happens and the progress timer later falls
            // back to the sign-in dialog.
            if (message != null) {
                //a message arrived, stop the progress
                job?.cancel()

                val pattern =
                    Pattern.compile("(|^)\\d{4,6}")
                val matcher = pattern.matcher(message)
                // Takes the first run of 4 to 6 digits, or "" if there is none.
                val messagePin =
                    if (matcher.find()) matcher.group(0).toString() else ""

                NitroApplication.getInstance().userManager.verifyPinLogin(
                    messagePin,
                    POPUP_KEY,
                    phoneNumber
                )
            }
        }

    }


    private fun initActivityCallBack() {
        ActivityResultHelper(resultCallback)
    }


    //this will open Google dailog box to be able to get the message content
    private fun listenForMessage() {
        // Requires the context to be an Activity; any other context throws ClassCastException.
        OneTabVerification.startListenForUserConsent(context as Activity)
    }


    /**
     * final step in dialog , in case we dont get any value that fetch the sent message
     * show signIn dialog to check with number.
     *
     * if progress bar finish successfully that mean we  did not catch the message,
     * so dismiss this dialog and show the sign in dialog.
     */
    private fun setupProgress(speed: Int, phoneNumber: String) {
        // Stops any earlier timer so repeated setData calls do not run two countdowns.
        job?.cancel()
        progressBarView().progress = 0
        var progressStatus = 0
        val max = 100
        job = scope.launch(Dispatchers.Default) {
            while (progressStatus < max) {
                progressStatus += speed

                // With speed 1 this is 100 steps of at least 10 ms each, so the fallback appears
                // after roughly one second or more.
                delay(10)
                withContext(Dispatchers.Main) {
                    progressBarView().progress = progressStatus
                }

            }
            //the job is still active only if no message was caught
            if (job?.isActive!!) {
                Utils.postOnMainThread {
                    Utils.dismissDialog(POPUP_KEY)
                    NitroApplication.getInstance().userManager.showVerifyPopUp(context, phoneNumber)
                }

            }

        }

    }

    private fun progressBarView(): ProgressBar = findViewById(R.id.progressBar)



    override fun onAttachedToWindow() {
        OneTabVerification.registerBroadcast(context as Activity)
        listenForMessage()
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        // Detaching cancels the timer so no fallback dialog is shown for a removed view.
        job?.cancel()
        OneTabVerification.unRegisterBroadcast(context as Activity)
        super.onDetachedFromWindow()
    }

    override fun setData(data: HashMap<String, Any>?) {
        setContentFromMap(data)
        data?.apply {
            setDynamicViewContent(TITLE, findViewById<DynamicTextView>(R.id.titleTextView))
            setDynamicViewContent(DESCRIPTION, findViewById<DynamicTextView>(R.id.descriptionTextView))
            // A missing key gives the string "null", because Any?.toString() returns "null" for
            // null.
            phoneNumber = this[PHONE_NUMBER].toString()
        }
        //start listen for message
        listenForMessage()
        initActivityCallBack()
        //call progress bar at 1 % speed after 10 millisecond
        setupProgress(SPEED_PROGRESS_BAR, data?.get(PHONE_NUMBER).toString())
    }


    companion object {
        const val PHONE_NUMBER = "phoneNumber"
        // The key UserManager.showAutoVerifyPopUp opens this popup under.
        const val POPUP_KEY = UserManager.POPUP_KEY_AUTO_VERIFY
        const val SPEED_PROGRESS_BAR = 1
        const val TITLE = "title"
        const val DESCRIPTION = "description"
    }


}
