/*
 * Fills a PIN verification layout from a data map and wires its buttons to click handling. setData
 * first lets ContainerTagUtils apply the map, then binds text views and buttons by key, sets the
 * input hint and type, and attaches listeners. All listeners share and change the same map: the
 * action button writes the shown number and the positive button writes the pin before each handler
 * receives the map. The negative button also posts a dismiss event that carries dismissPopupKey.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout
import com.quaravex.nitro.Library
import com.quaravex.nitro.event.DialogListButtonClickedEvent
import com.quaravex.nitro.tools.setDynamicViewContent
import de.o2.android.app.games.R
import org.greenrobot.eventbus.EventBus

class RenderableVerificationDialog @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : RenderableConstraintLayout(context, attrs, defStyleAttr) {
	override fun setData(data: HashMap<String, Any>?) {
		ContainerTagUtils.setContentFromMap(this, data)

		// Throws if data is null or holds no String under dismissPopupKey, so both are required
		// before any view is filled.
		val dismissPopKey = data?.get(DISMISS_POPUP_KEY) as String

		val title = findViewById<DynamicTextView>(R.id.text_view_title)
		setDynamicViewContent(data, "title", title)

		val info = findViewById<DynamicTextView>(R.id.info)
		// INFO and PHONE_NUMBER hold the same key, phoneNumber.
		setDynamicViewContent(data, PHONE_NUMBER, info)

		val action = findViewById<DynamicButton>(R.id.action)
		setDynamicViewContent(data, ACTION, action)


		val inputDescription = findViewById<DynamicTextView>(R.id.input_description)
		setDynamicViewContent(data, INPUT_DESCRIPTION, inputDescription)

		val statusTextView = findViewById<DynamicTextView>(R.id.statusTextView)
		setDynamicViewContent(data, STATUS_TEXT, statusTextView)

		val description = findViewById<DynamicTextView>(R.id.description)
		setDynamicViewContent(data, DESCRIPTION, description)

		val negativeButton = findViewById<DynamicButton>(R.id.button_negative)
		setDynamicViewContent(data, NEGATIVE_BTN_TEXT, negativeButton)
		val positiveButton = findViewById<DynamicButton>(R.id.button_positive)
		setDynamicViewContent(data, POSITIVE_BTN_TEXT, positiveButton)

		// sets the pin/phone textInput
		val textInput = findViewById<TextInputLayout>(R.id.input)
		// The textInputHint value must be a String, and a missing one makes this cast throw.
		textInput.hint = data["textInputHint"] as String
		//sets the inpit Type
		findViewById<TextInputLayout>(R.id.input).editText?.inputType =
			(data[INPUT_TYPE] as? Int) ?: InputType.TYPE_CLASS_NUMBER


		action.setOnClickListener {
			// Overwrites the phoneNumber entry with the trimmed text that the info view shows.
			data[PHONE_NUMBER] = findViewById<DynamicTextView>(R.id.info).text.trim()
			Library.handleClickUrl(context, it, ACTION_BTN_CLICK, data)
		}

		positiveButton.setOnClickListener {
			data[PIN] = findViewById<TextInputLayout>(R.id.input).editText?.text?.trim().toString()
			val sizeOfPin = data[PIN].toString().length
			// The trimmed pin must have 4 to 6 characters: " 12345 " becomes "12345" and passes,
			// while "123" shows the validation message instead.
			if (sizeOfPin in 4..6) {
				Library.handleClickUrl(context, it, POSITIVE_BTN_CLICK, data)
			} else {
				// validationErrorMessage must be a String in data, or this cast throws.
				findViewById<TextInputLayout>(R.id.input).error =
					data[VALIDATION_ERROR_MESSAGE] as String

			}
		}

		negativeButton.setOnClickListener {
			Library.handleClickUrl(context, it, NEGATIVE_BTN_CLICK, data)
			// Posted after the click handler runs; only the negative button posts a dismiss event
			// here.
			EventBus.getDefault().post(
				DialogListButtonClickedEvent(
					DialogListButtonClickedEvent.Action.DISMISS,
					dismissPopKey,
					DialogListButtonClickedEvent.ButtonType.NEGATIVE
				)
			)
		}

		findViewById<TextInputLayout>(R.id.input).editText?.addTextChangedListener(
			object : TextWatcher {
				override fun beforeTextChanged(
					s: CharSequence?,
					start: Int,
					count: Int,
					after: Int
				) {
				}

				override fun onTextChanged(
					s: CharSequence?,
					start: Int,
					before: Int,
					count: Int
				) {
				}

				// Any edit clears an error set by the positive button.
				override fun afterTextChanged(s: Editable?) {
					findViewById<TextInputLayout>(R.id.input).error = null
				}
			}
		)
	}

	companion object {
		const val DISMISS_POPUP_KEY = "dismissPopupKey"
		const val ACTION = "action"
		const val ACTION_BTN_CLICK = "actionButtonClick"
		const val NEGATIVE_BTN_CLICK = "negativeButtonClick"
		const val POSITIVE_BTN_CLICK = "positiveButtonClick"
		const val VALIDATION_ERROR_MESSAGE = "validationErrorMessage"
		const val INFO = "phoneNumber"
		const val INPUT_DESCRIPTION = "inputDescription"
		const val INPUT_TYPE = "inputType"
		const val STATUS_TEXT = "statusText"
		const val SECONDARY_TITLE = "secondaryTitle"
		const val SECONDARY_DESCRIPTION = "secondaryDescription"
		const val TEXT_INPUT_HINT = "textInputHint"
		const val NEGATIVE_BTN_TEXT = "negativeButtonText"
		const val POSITIVE_BTN_TEXT = "positiveButtonText"
		const val PIN = "pin"
		const val DESCRIPTION = "description"
		const val PROGRESS_SPEED = "progressSpeed"
		const val PHONE_NUMBER = "phoneNumber"
	}
}
