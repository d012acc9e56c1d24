/*
 * A configurable alert dialog that binds to an inflated layout of optional sections: title,
 * header, image, message, input, a footer list and buttons. It reports clicks from native buttons,
 * footer checkboxes and in-page JavaScript to a single delegate. bindViews must run first, because
 * it fills the view fields that most other methods null-check. While the dialog is started, it
 * listens on the event bus for list-button and action events. Footer entries are shared HashMaps
 * in items: the adapter reads them and writes isChecked and warningShown back into them,
 * handleButtonClick reads them again, and onDismiss reports the final button type to the
 * application manager.
 */
package com.quaravex.nitro;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import app.codec.CodecHelper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.material.textfield.TextInputLayout;
import com.quaravex.gamesshop.activities.ClickDispatchListener;
import com.quaravex.nitro.event.DialogListButtonClickedEvent;
import com.quaravex.nitro.managers.ApplicationManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicSwitch;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * An implementation of an AlertDialog.
 * Supports text, image, button and list styles.
 */
public final class NitroDialog extends LifecycleReportingAlertDialog implements DialogInterface.OnClickListener, View.OnClickListener {
    /**
     * The value lastButton keeps until a tagged view button is clicked; while it holds, onDismiss
     * leaves buttonType as the list event set it.
     */
    public static final int ZERO = 0;

    public enum Orientation {HORIZONTAL, VERTICAL}

    /**
     * Applies the size for intermediate images as well as the final one, so a progressive load
     * resizes the view at every step.
     */
    public final BaseControllerListener imageListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            applyImageInfo(NitroDialog.this, imageInfo);
        }

        @Override
        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
            applyImageInfo(NitroDialog.this, imageInfo);
        }
    };
    /**
     * Must be set whenever items holds entries with a "warning" key, because handleButtonClick and
     * onCanExecuteActionEvent call notifyItemChanged on it without a null check.
     */
    public FooterAdapter adapter;
    /**
     * Sent to the application manager on dismiss; set from lastButton in onDismiss or from a
     * DialogListButtonClickedEvent, and may become null if that event carries none.
     */
    public DialogListButtonClickedEvent.ButtonType buttonType = DialogListButtonClickedEvent.ButtonType.NONE;
    /**
     * Cleared while a JavaScript click waits for its ClickCallback, so a second in-page click
     * before the callback runs is ignored.
     */
    public boolean clickable = true;
    public int imageHeight;
    public int imageWidth;
    /**
     * When true, loadImage rewrites the URL with imageWidth and imageHeight before fetching.
     */
    public boolean resizeImages;
    public String popupKey;
    /**
     * When non-null, it is passed with the dismiss report through the three-argument
     * onDialogDismiss overload.
     */
    public HashMap extras = null;
    public Orientation orientation = Orientation.HORIZONTAL;
    public NitroDialogDelegate delegate;
    /**
     * Only read when a web view is set up, so it must be set before bindViews or before footer
     * holders are created.
     */
    public Boolean jsEnabled = Boolean.FALSE;
    /**
     * Holds a DialogInterface button code parsed from the clicked view's tag; onDismiss maps -1
     * and -2 to POSITIVE and NEGATIVE and any other non-zero code to NONE.
     */
    public int lastButton;
    /**
     * Finished with false on cancel or dismiss and with true on ACTION_SUCCESS; onCancel and
     * ACTION_SUCCESS clear it, so it finishes only once along those paths.
     */
    public Library.ActionCallback actionCallback;
    public ViewGroup contentRoot = null;
    /**
     * Each element is cast to HashMap; the keys read here are clickUrl, packageName, isChecked,
     * warning, showCheckbox, showToggleSwitch, showWarning, warningShown and text.
     */
    public List<Object> items;
    public View dialogContainer;
    public SimpleDraweeView imageView;
    public TextView titleView;
    public DynamicImageView titleIcon;
    public DialogWebView headerWebView;
    public DialogWebView bodyWebView;
    public DialogWebView messageWebView;
    public DialogWebView footerWebView;
    public TextView inputDescription;
    public TextInputLayout inputLayout;
    public EditText voucherInput;
    public LinearLayout headerSection;
    public LinearLayout messageSection;
    public RecyclerView footerList;
    public LinearLayout buttonSection;
    public AppCompatButton positiveButton;
    public AppCompatButton negativeButton;
    public AppCompatButton neutralButton;

    public NitroDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Uses the platform's full-screen black theme without a title bar when removeTitle is true,
     * and the app's NitroAlertDialog style otherwise.
     */
    public NitroDialog(Context context, boolean removeTitle) {
        super(context, removeTitle ?
                android.R.style.Theme_Black_NoTitleBar_Fullscreen : R.style.NitroAlertDialog);
    }


    /**
     * A positive imageWidth or imageHeight is used as is. Otherwise the width fills the parent and
     * the height becomes the image height converted from dp. For non-square images the height is
     * then scaled by the view's current width over the target width. The aspect ratio is always
     * set from the real image size.
     */
    public static void applyImageInfo(NitroDialog dialog, ImageInfo imageInfo) {
        if (imageInfo != null) {
            if (dialog.imageWidth > 0) {
                dialog.imageView.getLayoutParams().width = dialog.imageWidth;
            } else {
                dialog.imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            if (dialog.imageHeight > 0) {
                dialog.imageView.getLayoutParams().height = dialog.imageHeight;
            } else {
                dialog.imageView.getLayoutParams().height = Utils.dpToPx(imageInfo.getHeight());
            }

            // Integer division: a 150x100 image gives 1 and is treated like a square, so this
            // scaling is skipped; a 300x100 image gives 3 and is scaled.
            if (imageInfo.getWidth() / imageInfo.getHeight() != 1) {
                if (dialog.imageWidth > 0) {
                    // Example: view width 540, imageWidth 360 and height 200 give (540 / 360) *
                    // 200 = 300.
                    dialog.imageView.getLayoutParams().height =
                            (int) (((float) (dialog.imageView.getWidth()) / (float) dialog.imageWidth)
                                    * dialog.imageView.getLayoutParams().height);
                } else {
                    dialog.imageView.getLayoutParams().height =
                            (int) ((float) (dialog.imageView.getWidth()) /
                                    Utils.dpToPx(imageInfo.getWidth())
                                    * dialog.imageView.getLayoutParams().height);
                }
            }
            dialog.imageView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }

    @SuppressWarnings("unchecked")
    public static void addCheckedEntry(HashMap entry, ArrayList result) {
        if (entry.containsKey("clickUrl")) {
            HashMap resultEntry = new HashMap();
            resultEntry.put("clickUrl", entry.get("clickUrl"));
            resultEntry.put("packageName", entry.get("packageName"));
            String checkedStatus = entry.containsKey("isChecked") ?
                    String.valueOf(entry.get("isChecked")) : Boolean.FALSE.toString();
            resultEntry.put("isChecked", checkedStatus);
            result.add(resultEntry);
        }
    }

    @Override
    public final void setTitle(CharSequence text) {
        if (titleView != null) {
            titleView.setVisibility(Utils.toVisibility(!TextUtils.isEmpty(text)));
            titleView.setText(text);
            if (Utils.toBoolean(Utils.getClientConfigValue(
                    "popupsTitleBoldTypeface",
                    "false"
            ))) {
                titleView.setTypeface(Typeface.createFromAsset(
                        NitroApplication.instance.getAssets(),
                        NitroApplication.instance.getString(R.string.CUSTOM_FONT_BOLD)
                ));
            }
        }
    }

    /**
     * Pages loaded in the view can reach the JsBridge methods under the JavaScript name mDelegate;
     * the Boolean jsEnabled is unboxed here.
     */
    public final void setupWebView(DialogWebView webView) {
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(jsEnabled);
            webView.addJavascriptInterface(new JsBridge(this), "mDelegate");
        }
    }

    /**
     * Nothing happens without a delegate. Each footer entry that has a warning but is not checked
     * gets a warning payload refresh. If any such entry exists, a positive click is held back, but
     * negative, neutral and other codes still reach the delegate. The delegate gets the list built
     * by addCheckedEntry, or null when there are no items.
     */
    public final void handleButtonClick(int button) {
        final NitroDialogDelegate delegateRef = delegate;
        if (delegateRef == null) {
            return;
        }
        ArrayList checkedEntries = null;
        boolean shouldExecuteAction = true;
        if (items != null && !items.isEmpty()) {
            checkedEntries = new ArrayList();
            // addCheckedEntry runs for every entry even after a blocking warning is found, so each
            // unchecked warning gets its refresh in the same pass.
            for (int i = 0; i < items.size(); ++i) {
                HashMap entry = (HashMap) items.get(i);
                if (entry.containsKey("warning")) {
                    boolean isChecked = Utils.toBoolean(entry.get("isChecked"));
                    if (!isChecked) {
                        adapter.notifyItemChanged(i, "warning_visibility");
                        shouldExecuteAction = false;
                    }
                }
                addCheckedEntry(entry, checkedEntries);
            }
        }
        if ((button != DialogInterface.BUTTON_POSITIVE) || shouldExecuteAction) {
            delegateRef.onClick(this, button, checkedEntries, null);
        }
    }

    public final void loadImage(String url) {
        if (imageView != null && !TextUtils.isEmpty(url)) {
            if (resizeImages) {
                // Resizing depends on imageWidth and imageHeight being set before the call.
                url = Utils.buildImageUrl(imageWidth, imageHeight, url);
            }
            CodecHelper.logDebug("imageURL " + url);
            imageView.setVisibility(View.VISIBLE);
            // Passing the old controller lets Fresco reuse it for the new request; imageListener
            // then sizes the view when image data arrives.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(url))
                    .setControllerListener(imageListener)
                    .setOldController(imageView.getController())
                    .build();
            imageView.setController(controller);
        }
    }

    /**
     * The null base URL and explicit UTF-8 charset make the HTML string be decoded as UTF-8 text.
     */
    public final void loadMessageHtml(String html) {
        if (messageWebView != null) {
            String mimeType = "text/html; charset=" + "UTF-8".toLowerCase();
            messageWebView.loadDataWithBaseURL(null, html, mimeType,
                    "UTF-8", null);
        }
    }

    /**
     * Must run before the setters and loaders, which skip their work while the view fields are
     * still null. Any view missing from the layout stays null. It also sets the dialog's view and
     * wires the input field and every web view.
     */
    public final void bindViews(View contentView) {
        setView(contentView);
        contentRoot = (ViewGroup) contentView;
        dialogContainer = contentView.findViewById(R.id.dialog_container);
        titleView = (TextView) contentView.findViewById(R.id.text_view_title);
        titleIcon = (DynamicImageView) contentView.findViewById(R.id.title_icon_image_view);
        headerSection = (LinearLayout) contentView.findViewById(R.id.header_section);
        headerWebView = (DialogWebView) contentView.findViewById(R.id.web_view_header);
        imageView = (SimpleDraweeView) contentView.findViewById(R.id.image_view);
        messageSection = (LinearLayout) contentView.findViewById(R.id.message_section);
        messageWebView = (DialogWebView) contentView.findViewById(R.id.web_view_message);
        inputDescription = (TextView) contentView.findViewById(R.id.input_description);
        bodyWebView = (DialogWebView) contentView.findViewById(R.id.web_view_body);

        footerWebView = (DialogWebView) contentView.findViewById(R.id.web_view_dialog_footer);
        footerList = (RecyclerView) contentView.findViewById(R.id.footer_section);

        buttonSection = (LinearLayout) contentView.findViewById(R.id.button_section);
        positiveButton = (AppCompatButton) contentView.findViewById(R.id.button_positive);
        negativeButton = (AppCompatButton) contentView.findViewById(R.id.button_negative);
        neutralButton = (AppCompatButton) contentView.findViewById(R.id.button_neutral);
        inputLayout = contentView.findViewById(R.id.text_input_layout);
        voucherInput = contentView.findViewById(R.id.et_voucher_input);

        // Assumes a layout that contains text_input_layout also contains et_voucher_input, which
        // gets its listener without a null check.
        if (inputLayout != null) {
            EditText editText = inputLayout.getEditText();
            if (editText != null) {
                inputLayout.getEditText().setOnFocusChangeListener((view, hasFocus) -> {
                    // The keyboard comes up as soon as the input field takes the focus.
                    if (hasFocus && getWindow() != null) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                });
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
            voucherInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                // Clears any error shown on the input layout as soon as the user edits the voucher
                // text.
                public void afterTextChanged(Editable editable) {
                    inputLayout.setErrorEnabled(false);
                }
            });
        }


        setupWebView(headerWebView);
        setupWebView(bodyWebView);
        setupWebView(messageWebView);
        setupWebView(footerWebView);

        // The footer web view is kept from scrolling and taking focus, so touches and scrolling
        // stay with the dialog; it renders in software.
        if (footerWebView != null) {
            footerWebView.setScrollContainer(false);
            footerWebView.setVerticalScrollBarEnabled(false);
            footerWebView.setHorizontalScrollBarEnabled(false);
            footerWebView.setFocusable(false);
            footerWebView.setFocusableInTouchMode(false);
            footerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (footerList != null) {
            // The footer list starts hidden, and nothing in bindViews makes it visible again.
            footerList.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCanExecuteActionEvent(NitroEvent actionEvent) {
        if ("could_not_execute_action".equals(actionEvent.getEventType())) {
            if (items != null && !items.isEmpty()) {
                for (int i = 0; i < items.size(); ++i) {
                    HashMap entry = (HashMap) items.get(i);
                    if (entry.containsKey("warning")) {
                        boolean isChecked = Utils.toBoolean(entry.get("isChecked"));
                        if (!isChecked) {
                            adapter.notifyItemChanged(i, "warning_visibility");
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        NitroDialogDelegate delegateRef = delegate;
        if (delegateRef != null) {
            delegateRef.onClick(this, DialogInterface.BUTTON_NEGATIVE, null, null);
        }
        if (actionCallback != null) {
            actionCallback.onActionFinished(false);
            actionCallback = null;
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        handleButtonClick(button);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        NitroDialogDelegate delegateRef = delegate;
        if (delegateRef != null && lastButton == DialogInterface.BUTTON_NEGATIVE) {
            delegate.onClick(this, DialogInterface.BUTTON_NEGATIVE, null, null);
        }
        if (actionCallback != null) {
            actionCallback.onActionFinished(false);
        }
        if (lastButton != ZERO) {
            switch (lastButton) {
                case DialogInterface.BUTTON_POSITIVE:
                    buttonType = DialogListButtonClickedEvent.ButtonType.POSITIVE;
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    buttonType = DialogListButtonClickedEvent.ButtonType.NEGATIVE;
                    break;
                default:
                    buttonType = DialogListButtonClickedEvent.ButtonType.NONE;
                    break;
            }
        }

        // With extras null only the two-argument report is sent, and only for a non-null
        // buttonType; with extras set, the three-argument report is sent.
        if (extras == null || buttonType == null) {
            if (buttonType != null) {
                NitroApplication.instance.getApplicationManager()
                        .onDialogDismiss(popupKey, buttonType);
            }
        } else {
            NitroApplication.instance.getApplicationManager()
                    .onDialogDismiss(popupKey, buttonType, extras);
        }
    }

    @Subscribe
    public void onListButtonClickedEvent(DialogListButtonClickedEvent listButtonClickedEvent) {
        if (listButtonClickedEvent == null || listButtonClickedEvent.getAction() == null) {
            return;
        }

        buttonType = listButtonClickedEvent.getButtonType();
        switch (listButtonClickedEvent.getAction()) {
            case ACTION_SUCCESS:
                if (actionCallback != null) {
                    actionCallback.onActionFinished(true);
                    actionCallback = null;
                }
                dismiss();
                break;
            case CHECK_FOOTER_AND_DISMISS:
                // Stores the checked entries under the event's popup key for later lookup through
                // ApplicationManager.getDialogsActions(), then dismisses.
                ArrayList<HashMap<String, Object>> generateResult = new ArrayList<>();
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        @SuppressWarnings("unchecked")
                        HashMap<String, Object> entry = (HashMap<String, Object>) items.get(i);
                        NitroDialog.addCheckedEntry(entry, generateResult);
                    }
                }
                ApplicationManager.getDialogsActions().put(listButtonClickedEvent.getPopupKey(), generateResult);
                dismiss();
                break;
            case DISMISS:
                // Dismisses unless both popup keys are non-empty and differ, so an event with no
                // key closes any open dialog.
                if (!TextUtils.isEmpty(listButtonClickedEvent.getPopupKey()) &&
                        (!TextUtils.isEmpty(popupKey)) &&
                        !listButtonClickedEvent.getPopupKey().equals(popupKey)) {
                    return;
                }
                dismiss();
                break;
            case CANCEL:
                cancel();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        View positiveButtonView = getButton(-1);
        if (positiveButtonView != null) {
            positiveButtonView.setOnClickListener(new ClickDispatchListener(this, 2));
        }

        if (getContext().getResources().getBoolean(R.bool.bold_typeface_for_popup_buttons_text)) {
            getButton(-1)
                    .setTypeface(Typeface.createFromAsset
                            (NitroApplication.instance.getAssets(),
                                    NitroApplication.instance.getString(R.string.CUSTOM_FONT_BOLD)));
            getButton(-2)
                    .setTypeface(Typeface.createFromAsset
                            (NitroApplication.instance.getAssets(),
                                    NitroApplication.instance.getString(R.string.CUSTOM_FONT_BOLD)));
            getButton(-3)
                    .setTypeface(Typeface.createFromAsset
                            (NitroApplication.instance.getAssets(),
                                    NitroApplication.instance.getString(R.string.CUSTOM_FONT_BOLD)));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        Utils.registerSubscriber(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        Utils.unregisterSubscriber(this);
    }

    @Override
    public final void onClick(View view) {
        lastButton = Integer.valueOf((String) view.getTag());
        handleButtonClick(lastButton);
    }

    /**
     * The contentObject is the checked-entry list for button clicks, the click URL for JavaScript
     * clicks, and null for cancel and dismiss.
     */
    public interface NitroDialogDelegate {
        void onClick(NitroDialog dialog, int button, Object contentObject, Library.ClickCallback callback);
    }

    /**
     * Renders items as footer rows. A full bind sets the checkbox, toggle, HTML text and warning
     * from an entry. A "warning_visibility" payload bind only animates the warning in.
     */
    public final class FooterAdapter extends RecyclerView.Adapter<FooterViewHolder> {

        @Override
        public FooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dialog_footer_item, parent, false);
            return new FooterViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FooterViewHolder footerViewHolder, int position, List<Object> payloads) {
            // An empty payload list falls back to the full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(footerViewHolder, position, payloads);
                return;
            }

            if ("warning_visibility".equals(payloads.get(0))) {
                final HashMap item = (HashMap) items.get(position);
                boolean shown = Utils.toBoolean(item.get("warningShown"));

                // Rows whose warning is already shown are skipped. Others slide down by the
                // warning layout's height and fade in over 300 ms, and the animation listener
                // receives the row's entry.
                if (shown) {
                    return;
                }
                footerViewHolder.warningLayout.setTranslationY(0);

                footerViewHolder.warningLayout.animate()
                        .translationY(footerViewHolder.warningLayout.getHeight())
                        .alpha(1.0f)
                        .setDuration(300)
                        .setListener(new NitroDialogWarningListener(footerViewHolder, item));
            }
        }

        @Override
        public void onBindViewHolder(final FooterViewHolder footerViewHolder, int i) {
            final HashMap item = (HashMap) items.get(i);

            final boolean showCheckbox = Utils.toBoolean(String.valueOf(item.get("showCheckbox")));
            if (showCheckbox) {
                footerViewHolder.checkBox.setVisibility(View.VISIBLE);
                boolean isChecked = Utils.toBoolean(item.get("isChecked"));
                // The old listener is removed before setChecked so a recycled holder does not
                // write this value into the previous row's entry.
                footerViewHolder.checkBox.setOnCheckedChangeListener(null);
                footerViewHolder.checkBox.setChecked(isChecked);
                // The checkbox and the toggle both write to the same isChecked key, the one
                // handleButtonClick and addCheckedEntry read.
                footerViewHolder.checkBox.setOnCheckedChangeListener((buttonView, checked) -> item.put("isChecked", checked));
            } else {
                footerViewHolder.checkBox.setVisibility(View.GONE);
            }

            final boolean showToggleSwitch = Utils.toBoolean(String.valueOf(
                    item.get("showToggleSwitch")
            ));

            if (showToggleSwitch) {
                footerViewHolder.toggleSwitch.setVisibility(View.VISIBLE);
                boolean isChecked = Utils.toBoolean(item.get("isChecked"));
                footerViewHolder.toggleSwitch.setOnCheckedChangeListener(null);
                footerViewHolder.toggleSwitch.setChecked(isChecked);
                footerViewHolder.toggleSwitch.setOnCheckedChangeListener((buttonView, checked) -> item.put("isChecked", checked));
            } else {
                footerViewHolder.toggleSwitch.setVisibility(View.GONE);
            }

            footerViewHolder.webView.loadDataWithBaseURL(null, (String) item.get("text"),
                    "text/html; charset=" + "UTF-8".toLowerCase(),
                    "UTF-8", null);

            String warningText = Utils.getLocalizedText(item.get("warning"));
            footerViewHolder.warningText.setText(warningText);

            boolean shown = Utils.toBoolean(item.get("showWarning"));
            if (footerViewHolder.warningImage != null) {
                footerViewHolder.warningImage.setVisibility(shown ? View.VISIBLE : View.GONE);
            }

            footerViewHolder.warningText.setVisibility(shown ? View.VISIBLE : View.GONE);
            // Records whether the warning is showing, which the payload bind checks before
            // animating.
            item.put("warningShown", shown);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    public final class JsBridge {

        public final NitroDialog dialog;

        public JsBridge(NitroDialog dialog) {
            this.dialog = dialog;
        }

        @JavascriptInterface
        public void onAnyClick(String buttonText, final String clickUrl) {
            if (!clickable) {
                return;
            }

            final NitroDialog dialog = this.dialog;
            final NitroDialogDelegate delegateRef = dialog.delegate;
            if (delegateRef == null) {
                return;
            }

            // Button names sent from the page mapped to dialog button codes
            HashMap map = new HashMap();
            map.put("button_positive", -1);
            map.put("button_negative", -2);
            map.put("button_neutral", -3);
            map.put("link", -100);
            map.put("unknown", -101);

            int button = -5;
            if (map.containsKey(buttonText)) {
                button = (Integer) map.get(buttonText);
            }

            dialog.clickable = false;
            delegateRef.onClick(dialog, button, clickUrl, () -> dialog.clickable = true);
        }
    }

    public final class FooterViewHolder extends RecyclerView.ViewHolder {

        public final DialogWebView webView;
        public final CheckBox checkBox;
        public final DynamicSwitch toggleSwitch;
        public final LinearLayout warningLayout;
        public final AppCompatImageView warningImage;
        public final TextView warningText;

        /**
         * Each footer row's web view gets the same JavaScript setting and mDelegate bridge as the
         * dialog's own web views, and is kept from scrolling or taking focus.
         */
        public FooterViewHolder(View itemView) {
            super(itemView);
            webView = (DialogWebView) itemView.findViewById(R.id.web_view_footer);
            checkBox = (CheckBox) itemView.findViewById(com.facebook.R.id.checkbox);
            toggleSwitch = itemView.findViewById(R.id.toggle);
            warningLayout = itemView.findViewById(R.id.warning_layout);
            warningImage = itemView.findViewById(R.id.warning_image);
            warningText = itemView.findViewById(R.id.warning_text_view);

            webView.getSettings().setJavaScriptEnabled(jsEnabled);
            webView.addJavascriptInterface(new JsBridge(NitroDialog.this), "mDelegate");
            webView.setScrollContainer(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setFocusable(false);
            webView.setFocusableInTouchMode(false);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
