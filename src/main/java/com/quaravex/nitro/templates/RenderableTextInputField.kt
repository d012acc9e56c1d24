/*
 * Builds a form field from a title, start and end icons and an edit text, configured either from a
 * data map through setData or in code through the chainable initField. Each accessor looks up the
 * same edit text child anew to read or set its text, editability, alignment, IME options or
 * editor-action callback. Validation is opt-in: enableReactiveValidation stores a predicate and a
 * localized message, and validate applies them to the current text, showing or clearing the
 * field's error.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.quaravex.nitro.tools.localize
import com.quaravex.nitro.tools.setDynamicViewContent
import de.o2.android.app.games.R

class RenderableTextInputField : RenderableConstraintLayout {

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private companion object {
        const val TITLE_TEXT_VIEW = "titleTextView"
        const val START_IMAGE_VIEW = "startImageView"
        const val END_IMAGE_VIEW = "endImageView"
        const val TEXT = "text"
    }

    private var validationFunction: ((String) -> Boolean)? = null
    private var errorMessage: String? = null

    override fun setData(data: HashMap<String, Any>) {
        setContentFromMap(this, data)

        // Init the TextView
        setDynamicViewContent(
            data,
            TITLE_TEXT_VIEW,
            findViewById<DynamicTextView>(R.id.textInputTitle)
        )

        // Init the start ImageView
        setDynamicViewContent(
            data,
            START_IMAGE_VIEW,
            findViewById<DynamicImageView>(R.id.textInputStartIv)
        )

        // Init the end ImageView
        setDynamicViewContent(
            data,
            END_IMAGE_VIEW,
            findViewById<DynamicImageView>(R.id.textInputEndIv)
        )

        initEditTExt(data)
    }

    private fun initEditTExt(map: HashMap<String, Any>) {
        with(map) {
            // Only inputType, hint and maxLength are copied, and keys that are absent or null are
            // left out, so setContent receives just the present ones.
            val editTextMap = HashMap<String, Any>()
            get("inputType")?.let {
                editTextMap["inputType"] = it
            }

            get("hint")?.let {
                editTextMap["hint"] = it
            }

            get("maxLength")?.let {
                editTextMap["maxLength"] = it
            }

            findViewById<DynamicEditText>(R.id.textInputEditText).setContent(editTextMap)

            get(TEXT)?.let {
                findViewById<DynamicEditText>(R.id.textInputEditText).setText(it.localize())
            }
        }
    }

    fun setFieldTextAlignment(alignment: Int) {
        findViewById<DynamicEditText>(R.id.textInputEditText).textAlignment = alignment
    }

    val textValue: String get() {
        val editText = findViewById<DynamicEditText>(R.id.textInputEditText)
        return editText.text.toString()
    }

    fun setTextValue(value: String) {
        findViewById<DynamicEditText>(R.id.textInputEditText).setText(value)
    }

    fun isEditable(state:Boolean) {
        findViewById<DynamicEditText>(R.id.textInputEditText).isEnabled = state
    }

    fun setKeyboardActionListener(listener: (View?, Int?, KeyEvent?) -> Boolean) {
        findViewById<DynamicEditText>(R.id.textInputEditText)?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                view: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                return listener.invoke(view, actionId, event)
            }
        })
    }

    fun setIMEOptions(options: Int) {
        // The two flags are always ORed in, so callers cannot clear them; they keep the keyboard
        // out of fullscreen extract mode, e.g. in landscape.
        findViewById<DynamicEditText>(R.id.textInputEditText).imeOptions =
            options or EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_NO_FULLSCREEN
    }

    fun initField(
        title: String? = null,
        hint: String? = null,
        inputType: Int? = null,
        maxLength: Int? = null,
        text: String? = null,
        startImage: String? = null,
        endImage: String? = null
    ): RenderableTextInputField {
        // The field is shown even when every argument is null, and each null argument leaves that
        // part unchanged.
        visibility = VISIBLE

        title?.let {
            findViewById<DynamicTextView>(R.id.textInputTitle).setContent(it)
        }

        hint?.let {
            // Only the hint is localized here; title and text are passed as given.
            findViewById<DynamicEditText>(R.id.textInputEditText).hint = it.localize()
        }

        inputType?.let {
            findViewById<DynamicEditText>(R.id.textInputEditText).inputType = it
        }

        text?.let {
            findViewById<DynamicEditText>(R.id.textInputEditText).setText(it)
        }

        startImage?.let {
            findViewById<DynamicImageView>(R.id.textInputStartIv).setContent(it)
        }

        endImage?.let {
            findViewById<DynamicImageView>(R.id.textInputEndIv).setContent(it)
        }

        maxLength?.let {
            // Replaces all existing input filters with a single length cap, e.g. 10 blocks typing
            // beyond 10 characters.
            findViewById<DynamicEditText>(R.id.textInputEditText).filters = arrayOf(InputFilter.LengthFilter(it))
        }

        return this
    }

    fun enableReactiveValidation(errorMessage: String, isValid: (String) -> Boolean) {
        // A later call replaces the previous predicate and message, and the message is localized
        // once, here.
        validationFunction = isValid
        this.errorMessage = errorMessage.localize()
    }

    fun validate(): Boolean {
        // This is true when no validator is registered (null != false) or when the predicate
        // accepts the text; only an explicit false fails.
        val currentValidation = validationFunction?.invoke(textValue) != false

        // A null error clears any earlier message on the edit text.
        findViewById<DynamicEditText>(R.id.textInputEditText).error = if (currentValidation) null else errorMessage

        return currentValidation
    }
}

fun View.asInputField(): RenderableTextInputField {
    // Throws ClassCastException for any other view type.
    return this as RenderableTextInputField
}
