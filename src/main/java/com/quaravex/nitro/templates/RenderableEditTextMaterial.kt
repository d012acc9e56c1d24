/*
 * Turns a layout with an email field, a terms checkbox, a submit button, an inline checkbox error
 * and a loader into a newsletter sign-up form. Callers set hint, labels and the string properties,
 * then call setButtonClickUrl to attach the submit handler. On each click the handler checks both
 * inputs and shows inline errors, and only when both pass does it send a request through
 * APIManager. Its callback opens a success or a failure dialog, then restores the button. The
 * message properties are read when a click happens, so they may be set before or after the handler
 * is attached.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.util.Patterns
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.NitroDialog
import com.quaravex.nitro.NitroDialogBuilder
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.managers.SettingsManager
import com.quaravex.nitro.tools.Utils
import app.codec.CodecHelper.logWarning
import de.o2.android.app.games.R

class RenderableEditTextMaterial : RenderableConstraintLayout {

    constructor(context: Context?) : super(context) {
        _init()
    }

    /**
     * Delegates to the three-argument constructor, whose body also calls _init, so _init runs
     * twice on this path.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        _init()
    }

    fun _init() {}


    /**
     * Unlike the checkbox and button setters, the hint is applied as given, without translation.
     */
    fun setHint(hint: String) {
        findViewById<TextInputLayout>(R.id.etLayout).setHint(hint)
    }

    var dialogMessage: String? = null

    /**
     * The argument is a translation name, resolved through LocalizationManager before it reaches
     * the checkbox.
     */
    fun setCheckboxText(checkBoxText: String) {
        findViewById<DynamicCheckBox>(R.id.cbTerms).setContent(
            LocalizationManager.getInstance().getTranslatedStringByName(
                checkBoxText
            )
        );
    }

    /**
     * Resolves a translation name; setButtonSubmitText also sets this label via
     * Utils.localizeString, and whichever runs later wins.
     */
    fun setButtonText(buttonText: String) {
        val btnSubmit = findViewById<DynamicButton>(R.id.btnSubmit)
        btnSubmit.setText(
            LocalizationManager.getInstance().getTranslatedStringByName(
                buttonText
            )
        )
    }

    val buttonSubmitText: String? = null

    /**
     * Localized and shown in the failure dialog for any result code outside 200 to 299.
     */
    var errorMessage: String? = null

    // The url itself is not used; the button sends the newsletter sign-up request.
    fun setButtonClickUrl(buttonClickUrl: String) {
        val btnSubmit = findViewById<DynamicButton>(R.id.btnSubmit)
        btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val cbTerms = findViewById<DynamicCheckBox>(R.id.cbTerms)
                // The checkbox error is set or cleared independently of the email check below, so
                // both errors can be visible after one click.
                if (!cbTerms.isChecked) {
                    findViewById<TextView>(R.id.tvErrorCheckbox).text =
                        Utils.localizeString(termsValidationErrorMessage)
                    findViewById<TextView>(R.id.tvErrorCheckbox).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tvErrorCheckbox).visibility = View.GONE
                }

                // If editText is null, the nullable toString gives "null", which has no @ and
                // fails the pattern, so the field error is shown.
                var email = findViewById<TextInputLayout>(R.id.etLayout).editText?.text.toString()

                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    findViewById<TextInputLayout>(R.id.etLayout).error =
                        Utils.localizeString(emailValidationErrorMessage);
                } else {
                    findViewById<TextInputLayout>(R.id.etLayout).error = null;
                }

                // The request goes out only when both checks pass; the checkbox and email are read
                // again here rather than reusing the results above.
                if (findViewById<DynamicCheckBox>(R.id.cbTerms).isChecked) {
                    var email: String =
                        findViewById<TextInputLayout>(R.id.etLayout).editText?.text.toString()
                    if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        // The button label is saved and blanked while the loader shows, and the
                        // callback puts it back.
                        findViewById<ProgressBar>(R.id.pbLoader).visibility = View.VISIBLE
                        val submitLabel = findViewById<DynamicButton>(R.id.btnSubmit).text
                        findViewById<DynamicButton>(R.id.btnSubmit).text = "";

                        // The address is the field text as typed; emailSourceDescription is passed
                        // as it is, which may be null.
                        val requestData = hashMapOf(
                            "address" to findViewById<TextInputLayout>(R.id.etLayout)
                                .editText?.text.toString(),

                            "msisdn" to "",
                            "name" to "John Do",
                            "newsFlag" to "da",
                            "sendEmailFlag" to "da",
                            "consent" to "yes",
                            "extraParams" to hashMapOf(
                                "sourceDescription" to emailSourceDescription
                            )
                        )

                        // The target URL comes from the client config key "newsletterUrl";
                        // "gatewayGames" and "sendNewsletter" are passed alongside it.
                        APIManager.getInstance().performCall(
                            "gatewayGames",
                            "sendNewsletter",
                            APIManager.ApiManagerCallback { callName, callParameters, result, callObject, result_code ->

                                logWarning("Call result " + result_code)

                                // Integer division groups codes by hundreds: 204 / 100 is 2 and
                                // counts as success, while 302 gives 3 and a negative code gives
                                // 0, and both take the failure branch.
                                if (result_code / 100 == 2) {
                                    val mBuilder = NitroDialogBuilder(
                                        context
                                    )
                                    mBuilder.setTitle("")
                                    mBuilder.titleTextSize =
                                        "" + NitroApplication.getInstance().resources.getInteger(
                                            R.integer.dialog_title_text_size
                                        )
                                    val message =
                                        String.format(Utils.localizeString(dialogMessage), findViewById<TextInputLayout>(R.id.etLayout).editText?.text.toString())
                                    mBuilder.setContent(
                                        message,
                                        1
                                    )
                                    mBuilder.addButton(
                                        -1,
                                        LocalizationManager.getInstance().getTranslatedStringById(
                                            R.string.dialog_close
                                        )
                                    )
                                    // Closing the success dialog also finishes the current
                                    // renderable activity, if there is one, leaving the form.
                                    mBuilder.setDelegate(NitroDialog.NitroDialogDelegate { dialog, buttonId, buttonPayload, callback ->
                                        if (buttonId == -1) {
                                            dialog.dismiss()
                                            NitroApplication.getCurrentRenderableActivity()
                                                ?.finish()
                                        }
                                    })
                                    mBuilder.setButtonOrientation(NitroDialog.Orientation.HORIZONTAL)
                                    mBuilder.show()
                                } else {
                                    val mBuilder = NitroDialogBuilder(
                                        context
                                    )
                                    mBuilder.setTitle("")
                                    mBuilder.titleTextSize =
                                        "" + NitroApplication.getInstance().resources.getInteger(
                                            R.integer.dialog_title_text_size
                                        )

                                    mBuilder.setContent(
                                        Utils.localizeString(errorMessage),
                                        1
                                    )
                                    mBuilder.addButton(
                                        -1,
                                        LocalizationManager.getInstance().getTranslatedStringById(
                                            R.string.dialog_close
                                        )
                                    )
                                    // The failure dialog only dismisses itself, so the form stays
                                    // open with its input for another try.
                                    mBuilder.setDelegate(NitroDialog.NitroDialogDelegate { dialog, buttonId, buttonPayload, callback ->
                                        if (buttonId == -1) {
                                            dialog.dismiss()
                                        }
                                    })
                                    mBuilder.setButtonOrientation(NitroDialog.Orientation.HORIZONTAL)
                                    mBuilder.show()


                                }
                                // This runs right after show returns, not when a dialog is closed,
                                // so the loader is hidden while the dialog is still on screen.
                                findViewById<ProgressBar>(R.id.pbLoader).visibility = View.GONE
                                findViewById<DynamicButton>(R.id.btnSubmit).text =
                                    submitLabel
                            },
                            requestData,
                            SettingsManager.getInstance().getValueFromClientConfig("newsletterUrl")
                        )
                    }
                }
            }
        });
    }

    fun setButtonSubmitText(text: String?) {
        val btnSubmit = findViewById<DynamicButton>(R.id.btnSubmit)

        // The text goes through Utils.localizeString, the same path used for the error and dialog
        // messages.
        btnSubmit.text = Utils.localizeString(text)
    }

    /**
     * Localized and set as the TextInputLayout error when the email fails Patterns.EMAIL_ADDRESS.
     */
    var emailValidationErrorMessage: String? = null

    /**
     * Localized into tvErrorCheckbox when the terms box is unchecked at click time.
     */
    var termsValidationErrorMessage: String? = null

    /**
     * Sent as extraParams.sourceDescription in the sign-up request.
     */
    var emailSourceDescription: String? = null

}
