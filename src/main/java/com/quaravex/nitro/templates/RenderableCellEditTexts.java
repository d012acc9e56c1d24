/*
 * A form cell with two text inputs, a link text and a positive button, all filled from the data
 * map. setData gives the button and the link a click action when their URI uses the "action"
 * scheme. It also lets done, search or Enter on the bottom input submit the same way as the
 * button. Submitting copies both trimmed inputs into the map and hands the URI host to
 * Library.handleAction. Focus listeners on the direct children keep focus from being pulled away
 * just after it lands, and the keyboard opens shortly after for the first visible input.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.quaravex.nitro.Library;

import de.o2.android.app.games.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class RenderableCellEditTexts extends RenderableCellConstraintLayout {

    /**
     * Milliseconds within which a focus change on the remembered view is undone.
     */
    private static final int FOCUS_THRESHOLD = 300;

    public static final String BOTTOM_EDIT_TEXT = "bottomEditText";
    public static final String TOP_EDIT_TEXT = "topEditText";
    public static final String TOP_TEXT = "topText";
    public static final String BOTTOM_TEXT = "bottomText";
    public static final String LINK_TEXT = "linkText";
    public static final String POSITIVE_BUTTON_CLICK_URL = "positiveButtonClickUrl";
    public static final String LINK_BUTTON_CLICK_URL = "linkButtonClickUrl";
    public static final String POSITIVE_BUTTON_TITLE = "positiveButtonTitle";
    private DynamicEditText mTopEditText;
    private DynamicEditText mBottomEditText;
    private DynamicTextView mLinkTextView;
    private DynamicButton mPositiveButton;
    /**
     * Time of the last accepted focus gain; because it starts at 0, the first gain always counts.
     */
    private long mFocusTime = 0;
    /**
     * Held weakly so a remembered child does not outlive the layout; it is cleared on detach.
     */
    private WeakReference<View> mFocusTargetRef = null;

    /**
     * Focus is requested first, so the soft input opens for the focused descendant, or for the
     * cell itself when no descendant holds focus.
     */
    public static void showKeyboard(RenderableCellEditTexts edt) {

        edt.requestFocus();
        InputMethodManager imm = (InputMethodManager) edt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(edt.findFocus() != null ? edt.findFocus() : edt, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void restoreFocus(RenderableCellEditTexts editTexts) {

        View target = editTexts.mFocusTargetRef != null ? editTexts.mFocusTargetRef.get() : null;
        if (target != null) target.requestFocus();

    }


    public RenderableCellEditTexts(Context context) {
        super(context);
    }

    public RenderableCellEditTexts(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableCellEditTexts(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void _init() {


    }


    /**
     * Returns null only when the key is absent. A present null value becomes the string "null",
     * which parses to a Uri with no scheme.
     */
    private Uri getUri(HashMap<String, Object> cell, String key) {
        Uri uri = null;
        if (cell.containsKey(key)) {
            uri = Uri.parse(String.valueOf(cell.get(key)));

        }
        return uri;
    }

    private void handleOnClickListener(HashMap<String, Object> cell, View view, Uri uri) {
        if (mTopEditText.getText() != null) cell.put(TOP_TEXT, mTopEditText.getText().toString().trim());
        if (mBottomEditText.getText() != null)
            cell.put(BOTTOM_TEXT, mBottomEditText.getText().toString().trim());
        Library.handleAction(getContext(), uri.getHost(), view, cell);
    }

    /**
     * Only the "action" scheme gets a click listener here; other schemes leave the view without one.
     */
    private void setClickAction(HashMap<String, Object> cell, String usageKey, View view) {
        // Cleared first so that a view bound by an earlier setData call loses its old action when
        // the new data has none.
        view.setOnClickListener(null);
        Uri uri = getUri(cell, usageKey);
        if (uri == null) return;
        String scheme = uri.getScheme();
        if ("action".equals(scheme)) {
            view.setOnClickListener(clickedView -> handleOnClickListener(cell, view, uri));
        }
    }

    private void setDynamicViewContent(HashMap<String, Object> cell, String usageKey, DynamicView dynamicView) {
        if (cell.containsKey(usageKey)) {
            dynamicView.setContent(cell.get(usageKey));
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mFocusTargetRef != null)
            mFocusTargetRef.clear();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        mTopEditText = findViewById(R.id.topEditText);
        mBottomEditText = findViewById(R.id.bottomEditText);
        mLinkTextView = findViewById(R.id.linkTextView);
        mPositiveButton = findViewById(R.id.button_positive);
    }

    @Override
    public void setData(HashMap<String, Object> data) {
        super.setData(data);

        setDynamicViewContent(data, POSITIVE_BUTTON_TITLE, mPositiveButton);
        setDynamicViewContent(data, LINK_TEXT, mLinkTextView);
        setDynamicViewContent(data, TOP_EDIT_TEXT, mTopEditText);
        setDynamicViewContent(data, BOTTOM_EDIT_TEXT, mBottomEditText);
        setClickAction(data, POSITIVE_BUTTON_CLICK_URL, mPositiveButton);
        setClickAction(data, LINK_BUTTON_CLICK_URL, mLinkTextView);
        // The action is consumed whenever it matches, even when no positive URI is set. It uses
        // the map passed to this setData call.
        mBottomEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                Uri uri = getUri(data, POSITIVE_BUTTON_CLICK_URL);
                if (uri != null)
                    handleOnClickListener(data, mPositiveButton, uri);
                return true;
            }
            return false;
        });
        View focused = null;
        for (int i = 0; i < getChildCount(); i++) {
            // Example: the top input gains focus at t=1000 and is remembered. If it loses focus at
            // t=1150, the 150 ms delta is within the threshold, so restoreFocus is posted and the
            // input takes focus back. A gain more than 300 ms after the last one becomes the new
            // remembered view.
            getChildAt(i).setOnFocusChangeListener((v, hasFocus) -> {
                long currentFocusTime = System.currentTimeMillis();
                long deltaTime = currentFocusTime - mFocusTime;
                // a focus gained shortly after the previous one is taken back by the remembered view
                if (hasFocus && deltaTime > FOCUS_THRESHOLD) {
                    mFocusTime = currentFocusTime;
                    mFocusTargetRef = new WeakReference<>(v);
                    return;
                }
                if (deltaTime <= FOCUS_THRESHOLD && v == mFocusTargetRef.get()) {
                    if (mFocusTargetRef != null) {
                        mFocusTargetRef.get().post(() -> restoreFocus(this));
                    }
                }
            });
            // Only direct children are checked, and the first visible DynamicEditText is the one
            // whose delayed post opens the keyboard.
            if (getChildAt(i).getVisibility() == VISIBLE && getChildAt(i) instanceof DynamicEditText && focused == null) {
                focused = (DynamicEditText) getChildAt(i);
            }
        }
        if (focused != null)
            focused.postDelayed(() -> showKeyboard(this), 300);
    }

}
