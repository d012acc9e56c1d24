/*
 * A WebView for dialogs that wraps its context in CustomContextWrapper and draws a transparent
 * background, so whatever lies behind it shows through.
 */
package com.quaravex.nitro;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.quaravex.nitro.templates.CustomContextWrapper;

public class DialogWebView extends WebView {

	public DialogWebView(Context context, AttributeSet attrs) {
		super(new CustomContextWrapper(context), attrs);
		
		setBackgroundColor(Color.TRANSPARENT);
	}
}
