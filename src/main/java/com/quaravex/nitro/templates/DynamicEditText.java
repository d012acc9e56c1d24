/*
 * An EditText configured through the DynamicView methods, whose setContent takes either a JSON
 * string or an already parsed HashMap of field settings. The map keys named by the constants
 * select a password input type, a hint translated by resource name, and a maximum length. Missing
 * keys leave the current setting in place. The attribute setters forward to ViewAttributeApplier
 * as in the other dynamic widgets, and getTranslatedStringById goes to DynamicViewContent.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import app.render.helpers.ViewAttributeApplier;

import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

public class DynamicEditText extends androidx.appcompat.widget.AppCompatEditText implements DynamicView{

	/**
	 * Keys and values read from the content map by setData; keys are matched exactly, case
	 * included.
	 */
	public static final String INPUT_TYPE = "inputType";
	public static final String INPUT_TYPE_NUMBER_PASSWORD = "numberPassword";
	public static final String INPUT_TYPE_TEXT_PASSWORD = "textPassword";
	public static final String MAX_LENGTH = "maxLength";
	public static final String HINT = "hint";

	public DynamicEditText(Context context) {
		super(context);
	}

	public DynamicEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Applies up to three settings from a raw map, each only when its key is present. Values are
	 * turned into strings with String.valueOf, so a key mapped to null yields the text "null".
	 */
	private void setData(HashMap map) {
		// input type
		if (map.containsKey(INPUT_TYPE)) {
			String inputType = String.valueOf(map.get(INPUT_TYPE));
			// Only "numberPassword" and "textPassword" change the input type; any other value
			// leaves it as it was.
			switch (inputType) {
				case INPUT_TYPE_NUMBER_PASSWORD:
					setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					break;
				case INPUT_TYPE_TEXT_PASSWORD:
					setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					break;
			}
		}

		// hint
		if (map.containsKey(HINT)) {
			// The value is a string resource name, looked up by name through LocalizationManager.
			setHint(LocalizationManager.getInstance().getTranslatedStringByName(String.valueOf(map.get(HINT))));
		}

		// Max length
		if (map.containsKey(MAX_LENGTH)) {
			// Replaces all current input filters with one length filter. The value's string form
			// must be a plain integer: "12" works, while "12.0" makes Integer.valueOf throw
			// NumberFormatException.
			setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.valueOf(String.valueOf(map.get(MAX_LENGTH))))});
		}
	}

	@Override
	public final void setGradientBackground(String value) {
		ViewAttributeApplier.setGradientBackground(this, value);
	}

	@Override
	public final void setDimenHeight(String value) {
		ViewAttributeApplier.setHeightDimen(this, value);
	}

	@Override
	public final void setDimenWidth(String value) {
		ViewAttributeApplier.setWidthDimen(this, value);
	}

	@Override
	public final void setWidth(String value) {
		ViewAttributeApplier.setWidth(this, value);
	}

	@Override
	public final void setHeight(String value) {
		ViewAttributeApplier.setHeight(this, value);
	}

	@Override
	public final void setMarginTop(String value) {
		ViewAttributeApplier.setMarginTop(this, value);
	}

	@Override
	public final void setMarginRight(String value) {
		ViewAttributeApplier.setMarginRight(this, value);
	}

	@Override
	public final void setMarginLeft(String value) {
		ViewAttributeApplier.setMarginLeft(this, value);
	}

	@Override
	public final void setMarginBottom(String value) {
		ViewAttributeApplier.setMarginBottom(this, value);
	}

	@Override
	public final void setPaddingTop(String value) {
		ViewAttributeApplier.setPaddingTop(this, value);
	}

	@Override
	public final void setPaddingRight(String value) {
		ViewAttributeApplier.setPaddingRight(this, value);
	}

	@Override
	public final void setPaddingLeft(String value) {
		ViewAttributeApplier.setPaddingLeft(this, value);
	}

	@Override
	public final void setPaddingBottom(String value) {
		ViewAttributeApplier.setPaddingBottom(this, value);
	}

	@Override
	public final void setPadding(String value) {
		ViewAttributeApplier.setPadding(this, value);
	}

	/**
	 * setPadding(int) forwards to setPaddingAll, and the per-side int overloads go to the Dp
	 * helpers, with the value unchanged.
	 */
	@Override
	public final void setPadding(int px) {
		ViewAttributeApplier.setPaddingAll(this, px);
	}

	@Override
	public final void setPaddingTop(int px) {
		ViewAttributeApplier.setPaddingTopDp(this, px);
	}

	@Override
	public final void setPaddingRight(int px) {
		ViewAttributeApplier.setPaddingRightDp(this, px);
	}

	@Override
	public final void setPaddingLeft(int px) {
		ViewAttributeApplier.setPaddingLeftDp(this, px);
	}

	@Override
	public final void setPaddingBottom(int px) {
		ViewAttributeApplier.setPaddingBottomDp(this, px);
	}

	@Override
	public final void setBackgroundColor(String color) {
		ViewAttributeApplier.setBackgroundColor(this, color);
	}

	/**
	 * Takes a drawable resource name and forwards it to setBackgroundDrawable.
	 */
	@Override
	public final void setBackgroundResourceName(String resourceName) {
		ViewAttributeApplier.setBackgroundDrawable(this, resourceName);
	}

	@Override
	public final void setDimenPaddingStart(String resourceName) {
		ViewAttributeApplier.setPaddingStartDimen(this, resourceName);
	}

	@Override
	public final void setDimenPaddingEnd(String resourceName) {
		ViewAttributeApplier.setPaddingEndDimen(this, resourceName);
	}

	@Override
	public final void setScrollFlags(String scrollFlags) {
		ViewAttributeApplier.setAppBarScrollFlags(this, scrollFlags);
	}

	@Override
	public void setContent(Object content) {
		// Visibility comes from Utils.toVisibility with content != null. Null content then returns
		// with nothing else applied.
		this.setVisibility(Utils.toVisibility(content != null));
		if (content == null) {
			return;
		}

		// content may be a JSON string or an already parsed map
		if (content instanceof String) {
			setData(Utils.parseJsonToMap((String) content));
		}
		// Content that is neither a String nor a HashMap or subclass, such as a TreeMap, stays
		// visible and applies no settings.
		if (content instanceof HashMap) {
			setData((HashMap) content);
		}
	}

	@Override
	public final void setElevation(String elevationDp) {
		ViewAttributeApplier.setElevation(this, elevationDp);
	}

	@Override
	public final void setCollapseMode(String collapseMode) {
		ViewAttributeApplier.setCollapseMode(this, collapseMode);
	}

	@Override
	public final void setAnimateLayoutChanges(String animateLayoutChanges) {
		ViewAttributeApplier.setLayoutAnimate(this, animateLayoutChanges);
	}

	@Override
	public final void setCoordinatorBehavior(String behavior) {
		ViewAttributeApplier.setBehavior(this, behavior);
	}

	/**
	 * Resolves a string resource id through DynamicViewContent.translateById with this view.
	 */
	@Override
	public final String getTranslatedStringById(int stringResId) {
		return DynamicViewContent.translateById(this, stringResId);
	}
}
