/*
 * Collects dialog settings in public fields and setters, then builds and shows a NitroDialog from
 * them in one pass of show(). Content comes in through setContent, setMessage and prepareItems,
 * which wrap HTML in an asset template and resolve checkbox states from settings. show() inflates
 * the layout and binds its views, then applies buttons, title, backgrounds, margins, padding and
 * input options. It then loads either message and image content or list data, and finally shows
 * the dialog and sizes its window. Fields must be set before show(), which reads them once;
 * content type 3 makes show() fetch the message html asynchronously behind a loading dialog.
 */
package com.quaravex.nitro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.codec.CodecHelper;

import com.facebook.drawee.drawable.ScalingUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatus;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.templates.DynamicViewContainer;
import com.quaravex.nitro.templates.RenderableFrameLayout;
import com.quaravex.nitro.templates.RenderableRecyclerView;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class NitroDialogBuilder {

    public final Context context;
    /**
     * Asset holding the page into which wrapInTemplate puts content at each %content% marker.
     */
    public final String templateFile = "dialog_template.html";

    /**
     * Button id to label; addButton drops empty labels and a repeated id replaces the earlier
     * label. HashMap order is unspecified, so show() adds buttons in no fixed order.
     */
    public final HashMap<Integer, String> buttons = new HashMap<>();
    public String imageScaleType;
    public String backgroundResource = null;
    public String backgroundColor = null;
    public String windowBackground = null;
    /**
     * height and width are image sizes in dp as integer strings, used only by the standard layout;
     * any other value leaves the dialog's image size unchanged.
     */
    public String height;
    public String width;
    public String buttonBackground = null;
    public String buttonTextColor = null;
    public String subtitle = null;
    public String title = null;
    public String titleTextSize = null;
    public String titleGravity = null;
    public String imageContent = null;
    public String label = null;
    public String content = null;
    public String marginStart = null;
    public String marginEnd = null;
    public Boolean transparentBackground = null;
    public String imageAlias;
    public String extraContent = null;
    /**
     * 0 means the content is html used as given, 1 means it is escaped and wrapped in the
     * template, 3 means it is a structure id whose html show() fetches.
     */
    public int contentType = 0;
    /**
     * Loaded into the dialog's header web view by show().
     */
    public String footerHtml = null;
    public NitroDialog.NitroDialogDelegate delegate = null;
    public NitroDialog.Orientation orientation = null;
    /**
     * Shallow copies of the footer item maps made by prepareItems; null until a non-empty list is
     * given.
     */
    public ArrayList items = null;
    public boolean inputVisible = false;
    /**
     * Copied into the dialog's resizeImages flag by show() for the standard layout.
     */
    public boolean dismissOnTouchOutside;
    public Library.ActionCallback actionCallback;
    /**
     * Loaded into the dialog's footer web view in the standard layout; null hides that view.
     */
    public String bodyHtml = null;
    public String startPadding = null;
    public String endPadding = null;
    public String paddingTop = null;
    public String paddingBottom = null;
    public boolean cancelable = true;
    public String tag;
    public boolean scrollable = false;
    /**
     * True while a type-3 structure html request is pending; show() displays the loading dialog
     * only if it is still true right after the dialog is shown.
     */
    public boolean structureLoading = false;
    public String inputHint = null;
    /**
     * 0 leaves the input's type and focus untouched.
     */
    public int inputType = 0;
    public boolean fullscreen = false;
    /**
     * Float.MAX_VALUE marks a ratio as unset; both ratios must be set for show() to size the
     * window by them.
     */
    public float widthRatio = Float.MAX_VALUE;
    public float heightRatio = Float.MAX_VALUE;
    public String htmlContent = null;
    public HashMap<String, Object> listData = null;
    /**
     * Besides naming the default layout resource, this selects which content branch show() runs,
     * even when customLayout supplies the resource.
     */
    public String layoutName = "dialog_layout_standard";
    public String customLayout = null;
    /**
     * When set, the dialog is built with this theme and fullscreen is not used.
     */
    public Integer themeResId = null;
    /**
     * Names a structure that show() renders into the layout's dialog_renderable_view cell.
     */
    public String structureId = null;

    public NitroDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Escapes the text via Utils.escapeHtml and puts it into every %content% marker of the
     * template asset, which is loaded again on each call.
     */
    public final String wrapInTemplate(String content) {
        content = Utils.escapeHtml(content);
        String template = (String) Utils.loadAsset(this.templateFile, false);
        return template.replace("%content%", content);
    }

    public final void addButton(int button, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        this.buttons.put(button, text);
    }

    /**
     * Replaces items with shallow copies of the given maps, so adding text and isChecked never
     * changes the caller's maps; a null or empty list keeps the previous items.
     */
    public final void prepareItems(List orig) {
        if (orig == null || orig.isEmpty()) {
            return;
        }

        this.items = new ArrayList();
        int i = 0;

        // i is the index of the copy just added, since items starts empty on each call.
        for (Iterator iterator = orig.iterator(); iterator.hasNext(); ++i) {
            Map item = (Map) iterator.next();
            this.items.add(new HashMap(item));
            HashMap hashMapItem = (HashMap) this.items.get(i);
            // The type check ignores case, so "html" and "Html" also get their localized text
            // wrapped in the template.
            if (hashMapItem.containsKey("type") && "HTML".equals(String.valueOf(hashMapItem.get("type")).toUpperCase())) {
                hashMapItem.put("text", this.wrapInTemplate(Utils.getLocalizedText(hashMapItem.get("text"))));
            }

            // Items without a settingKey keep whatever isChecked they came with.
            if (!hashMapItem.containsKey("settingKey")) {
                continue;
            }

            try {
                Object value = hashMapItem.get("settingKey");
                Property property;
                // A list of keys combines their Boolean values with AND, e.g. settings a=true and
                // b=false give isChecked false.
                if (value instanceof ArrayList) {
                    // checked only when every listed setting is true; stays null for an empty list
                    Boolean allChecked = null;
                    Iterator keys = ((ArrayList) value).iterator();

                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        property = Utils.getSettingsField(NitroApplication.instance.getSettingsManager(), key);
                        allChecked = allChecked != null
                                ? allChecked && (Boolean) property.getValue()
                                : (Boolean) property.getValue();
                    }

                    hashMapItem.put("isChecked", allChecked);
                } else {
                    // A single key is trimmed first, and isChecked is set only when the setting
                    // has a non-null value, which may be of any type.
                    property = Utils.getSettingsField(NitroApplication.instance.getSettingsManager(), String.valueOf(value).trim());
                    if (property != null & property.getValue() != null) {
                        hashMapItem.put("isChecked", property.getValue());
                    }
                }
            } catch (Exception e) {
                // Any failure while resolving a setting, such as a value in a key list that isn't
                // a Boolean, is logged here; that item gets no new isChecked and the loop goes on
                // with the next item.
                e.printStackTrace();
                CodecHelper.logErrorWithException(e, "no property %s found for the check box ", hashMapItem.get("settingKey"));
            }
        }

    }

    /**
     * Only type 1 is escaped and wrapped; types 0 and 3 keep the string as given, type 3 being the
     * structure id show() fetches later.
     */
    public final void setContent(String content, int type) {
        this.content = content;
        if (type == 1) {
            this.content = this.wrapInTemplate(content);
        }

        this.contentType = type;
    }

    /**
     * The html of a structure (content type 3) is the localized "content" found in it, e.g.
     * data.customProperties.content; a failed load shows the generic error text.
     */
    private void onStructureHtmlLoaded(AlertDialog dialogLoading, NitroDialog dialog, Object body, int responseCode) {
        // Runs as the API callback, so it first ends the loading state that show() started.
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
        this.structureLoading = false;
        Object html = null;
        if (HttpStatus.isSuccess(responseCode) && body instanceof JsonObject) {
            html = Utils.findValueRecursive("content", Utils.toHashMap((JsonObject) body, true));
        }
        // The value found is localized and wrapped in the template; a missing content key or a
        // body that is not a JsonObject also falls back to the error text.
        this.content = html != null ? this.wrapInTemplate(Utils.getLocalizedText(html))
                : LocalizationManager.getInstance().getTranslatedStringById(R.string.generic_error_message);
        dialog.loadMessageHtml(this.content);
    }

    public NitroDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public NitroDialogBuilder setTitleSize(String titleTextSize) {
        this.titleTextSize = titleTextSize;
        return this;
    }

    /** The message is html as given (content type 0). */
    public NitroDialogBuilder setMessage(String message) {
        setContent(message, 0);
        return this;
    }

    /**
     * Arguments are in the reverse order of addButton; empty text adds nothing.
     */
    public NitroDialogBuilder setButton(String text, int which) {
        addButton(which, text);
        return this;
    }

    public NitroDialogBuilder setDelegate(NitroDialog.NitroDialogDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public NitroDialogBuilder setButtonOrientation(NitroDialog.Orientation orientation) {
        this.orientation = orientation;
        return this;
    }

    public NitroDialogBuilder setBodyHTML(String bodyHtml) {
        this.bodyHtml = bodyHtml;
        return this;
    }

    /**
     * Footers become the items shown in the dialog's footer list.
     */
    public NitroDialogBuilder setFooters(List<HashMap<String, Object>> footers) {
        prepareItems(footers);
        return this;
    }

    /**
     * Used only by the list and dynamic-render layouts, where show() looks up "header" and "list"
     * anywhere inside it.
     */
    public NitroDialogBuilder setData(HashMap<String, Object> data) {
        this.listData = data;
        return this;
    }

    public NitroDialogBuilder setDialogType(String layoutName) {
        this.layoutName = layoutName;
        return this;
    }

    /** JavaScript in the dialog's web views (read into NitroDialog.jsEnabled by show()). */
    public NitroDialogBuilder setJavaScriptEnabled(boolean enabled) {
        this.scrollable = enabled;
        return this;
    }

    /**
     * Builds the dialog in a fixed order: construct, inflate and bind views, set buttons, title,
     * styling and content, show, then size the window. The context is cast to Activity before
     * showing, so it must be one.
     */
    public final void show() {
        NitroDialog dialog;
        if (this.themeResId != null) {
            dialog = new NitroDialog(this.context, this.themeResId);
        } else {
            dialog = new NitroDialog(this.context, this.fullscreen);
        }

        // customLayout wins over layoutName for the resource, while layoutName alone still picks
        // the content branch further down.
        int layoutRes = !TextUtils.isEmpty(this.customLayout) ? Utils.getLayoutResourceId(this.customLayout) : Utils.getLayoutResourceId(this.layoutName);

        try {
            // The root must be a NestedScrollView; an inflate or cast failure is only printed, and
            // show() goes on with the rest of the setup.
            NestedScrollView v = (NestedScrollView) LayoutInflater.from(this.context).inflate(layoutRes, null, false);
            dialog.jsEnabled = this.scrollable;
            dialog.bindViews(v);
            if (this.structureId != null) {
                RenderableFrameLayout cell = (RenderableFrameLayout) v.findViewById(R.id.dialog_renderable_view);
                // Offline with a cached config structure, the named substructure renders from that
                // cache; in every other case, including offline without a cache, it is requested
                // from the structure service.
                if (!Utils.isNetworkConnected() && SettingsManager.getInstance().configStructure.getValue() != null) {
                        JsonElement customData = Utils.findSubstructureByName(SettingsManager.getInstance().configStructure.getValue(), this.structureId);
                        if (customData != null) {
                            cell.setJson(customData);
                            cell.render(Utils.buildRootKey(this.structureId), result -> { });
                        }
                } else {
                    // A final copy lets the callback render with the id as it was when show() ran.
                    final String renderStructureId = this.structureId;
                    APIManager.getInstance().performCall("structure", "structure", (call, headers, body, error, responseCode) -> {
                        // A loaded structure renders into the dialog cell; a failed load leaves it empty.
                        if (HttpStatus.isSuccess(responseCode) && body instanceof JsonObject) {
                            cell.setJson(body);
                            cell.render(Utils.buildRootKey(renderStructureId), result -> { });
                        }
                    }, this.structureId, false, APIManager.getDefaultParamsForService("structure"));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.orientation = this.orientation;

        Iterator buttonIds;

        Integer id;
        // Horizontal dialogs hand each id and label to NitroDialog.setButton; any other
        // orientation, including null, fills the three fixed buttons directly.
        if (dialog.orientation == NitroDialog.Orientation.HORIZONTAL) {
            buttonIds = this.buttons.keySet().iterator();

            while(buttonIds.hasNext()) {
                id = (Integer) buttonIds.next();
                dialog.setButton(id, this.buttons.get(id), dialog);
            }
        } else {
            buttonIds = this.buttons.keySet().iterator();

            // The labelled break leaves both loops once the ids run out.
            buttonLoop:
            while(true) {
                while(true) {
                    if (!buttonIds.hasNext()) {
                        break buttonLoop;
                    }

                    id = (Integer) buttonIds.next();
                    String title = this.buttons.get(id);
                    // ids follow DialogInterface: -3 neutral, -2 negative, -1 positive
                    AppCompatButton tmpButton = null;
                    switch(id) {
                        case -3:
                            tmpButton = dialog.neutralButton;
                            break;
                        case -2:
                            tmpButton = dialog.negativeButton;
                            break;
                        case -1:
                            tmpButton = dialog.positiveButton;
                    }

                    // Ids other than -1, -2 and -3 match no button and are skipped; the button
                    // section becomes visible only when at least one id matches.
                    if (tmpButton != null) {
                        dialog.buttonSection.setVisibility(View.VISIBLE);
                        tmpButton.setVisibility(View.VISIBLE);
                        tmpButton.setText(title);
                        tmpButton.setOnClickListener(dialog);
                    }
                }
            }
        }

        dialog.delegate = this.delegate;
        dialog.setTitle(this.title);
        dialog.popupKey = this.subtitle;
        if (dialog.bodyWebView != null && this.htmlContent != null) {
            dialog.bodyWebView.setVisibility(View.VISIBLE);
            dialog.bodyWebView.loadDataWithBaseURL(null, this.htmlContent, "text/html; charset=" + "UTF-8".toLowerCase(), "UTF-8", null);
        }

        if (dialog.titleView != null && this.titleTextSize != null) {
            // titleTextSize must be an integer string, e.g. "18" becomes 18 sp; anything else
            // throws NumberFormatException out of show().
            dialog.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) Integer.parseInt(this.titleTextSize));
        }

        int titleGravity;
        if (this.titleGravity != null) {
            String upperGravity;
            // The value is upper-cased first, so "center" matches CENTER; the hash only narrows
            // the candidates, equals confirms the match, and every other string maps to -1.
            titleGravity = (upperGravity = this.titleGravity.toUpperCase()).hashCode();
            byte i;
            switch(titleGravity) {
                case -1235462112:
                    if (upperGravity.equals("CENTER_VERTICAL")) {
                        i = 0;
                        break;
                    }
                default:
                    i = -1;
                    break;
                case -686033330:
                    if (upperGravity.equals("CENTER_HORIZONTAL")) {
                        i = 1;
                        break;
                    }

                    i = -1;
                    break;
                case 1984282709:
                    if (upperGravity.equals("CENTER")) {
                        i = 2;
                        break;
                    }

                    i = -1;
            }

            // Unknown values are logged and leave the gravity unchanged.
            switch(i) {
                case 0:
                    dialog.titleView.setGravity(Gravity.CENTER_VERTICAL);
                    break;
                case 1:
                    dialog.titleView.setGravity(Gravity.CENTER_HORIZONTAL);
                    break;
                case 2:
                    dialog.titleView.setGravity(Gravity.CENTER);
                    break;
                default:
                    CodecHelper.logError(this.titleGravity + "is unsupported nitro dialog title gravity value");
            }
        }

        if (dialog.titleIcon != null) {
            dialog.titleIcon.setContent(this.imageContent);
        }

        // The background resource applies first, so a backgroundColor set as well replaces it.
        if (dialog.dialogContainer != null && this.backgroundResource != null) {
            dialog.dialogContainer.setBackgroundResource(Utils.getDrawableResourceId(this.backgroundResource));
        }

        if (dialog.dialogContainer != null && this.backgroundColor != null) {
            // A value starting with "#" is parsed as a color, e.g. "#FF0000"; any other value is a
            // drawable name, and the window background is then made transparent.
            if (this.backgroundColor.startsWith("#")) {
                dialog.dialogContainer.setBackgroundColor(Color.parseColor(this.backgroundColor));
            } else {
                dialog.dialogContainer.setBackgroundResource(Utils.getDrawableResourceId(this.backgroundColor));
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
        } else {
            // Without a container color, the flavor delegate may supply the window background.
            Drawable drawable = NitroApplication.instance.getFlavorDelegate().getDialogBackground(dialog);
            if (drawable != null) {
                dialog.getWindow().setBackgroundDrawable(drawable);
            }
        }

        // Runs after the block above, so the window background set here replaces the one set
        // there; with windowBackground null the flavor drawable is applied again when present.
        if (this.windowBackground == null) {
            Drawable drawable = NitroApplication.instance.getFlavorDelegate().getDialogBackground(dialog);
            if (drawable != null) {
                dialog.getWindow().setBackgroundDrawable(drawable);
            }
        } else if (this.windowBackground.startsWith("#")) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(this.windowBackground)));
        } else {
            dialog.getWindow().setBackgroundDrawableResource(Utils.getDrawableResourceId(this.windowBackground));
        }

        // Button background and text color apply to the positive button only.
        if (dialog.positiveButton != null && !TextUtils.isEmpty(this.buttonBackground)) {
            dialog.positiveButton.setBackgroundResource(Utils.getDrawableResourceId(this.buttonBackground));
        }

        if (dialog.positiveButton != null && !TextUtils.isEmpty(this.buttonTextColor)) {
            dialog.positiveButton.setTextColor(Color.parseColor(this.buttonTextColor));
        }

        // footerHtml fills the header section, which stays as it is when footerHtml is empty.
        if (dialog.headerSection != null && !TextUtils.isEmpty(this.footerHtml)) {
            dialog.headerSection.setVisibility(View.VISIBLE);
            dialog.headerWebView.loadDataWithBaseURL(null, this.footerHtml, "text/html; charset=" + "UTF-8".toLowerCase(), "UTF-8", null);
        }

        dialog.actionCallback = this.actionCallback;
        // Margins are integer dp strings converted with dpToPx and apply only when the section's
        // layout params support margins; requestLayout makes the new margin take effect.
        if (dialog.messageSection != null && !TextUtils.isEmpty(this.marginStart)) {
            View messageSection = dialog.messageSection;
            int margin = Integer.parseInt(this.marginStart);
            if (messageSection.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) messageSection.getLayoutParams()).setMarginStart(Utils.dpToPx(margin));
                messageSection.requestLayout();
            }
        }

        if (dialog.messageSection != null && !TextUtils.isEmpty(this.marginEnd)) {
            View messageSection = dialog.messageSection;
            int margin = Integer.parseInt(this.marginEnd);
            if (messageSection.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) messageSection.getLayoutParams()).setMarginEnd(Utils.dpToPx(margin));
                messageSection.requestLayout();
            }
        }

        if (dialog.dialogContainer != null && this.startPadding != null) {
            Utils.setStartPaddingDp(Integer.parseInt(this.startPadding), dialog.dialogContainer);
        }

        if (dialog.dialogContainer != null && this.endPadding != null) {
            Utils.setEndPaddingDp(Integer.parseInt(this.endPadding), dialog.dialogContainer);
        }

        // Top and bottom padding each change one side and keep the other three as they are.
        if (dialog.dialogContainer != null && this.paddingTop != null) {
            titleGravity = Integer.parseInt(this.paddingTop);
            dialog.dialogContainer.setPaddingRelative(dialog.dialogContainer.getPaddingStart(), Utils.dpToPx(titleGravity), dialog.dialogContainer.getPaddingEnd(), dialog.dialogContainer.getPaddingBottom());
        }

        if (dialog.dialogContainer != null && this.paddingBottom != null) {
            titleGravity = Integer.parseInt(this.paddingBottom);
            dialog.dialogContainer.setPaddingRelative(dialog.dialogContainer.getPaddingStart(), dialog.dialogContainer.getPaddingTop(), dialog.dialogContainer.getPaddingEnd(), Utils.dpToPx(titleGravity));
        }

        if (dialog.inputLayout != null) {
            dialog.inputLayout.setVisibility(Utils.toVisibility(this.inputVisible));
        }

        // The description is visible only for a non-empty label.
        if (dialog.inputDescription != null) {
            dialog.inputDescription.setVisibility(Utils.toVisibility(!TextUtils.isEmpty(this.label)));
            dialog.inputDescription.setText(this.label);
        }

        if (dialog.inputLayout != null && !TextUtils.isEmpty(this.inputHint)) {
            dialog.inputLayout.setHint(this.inputHint);
        }

        // A non-zero inputType also moves focus to the field.
        if (dialog.inputLayout != null && this.inputType != 0) {
            dialog.inputLayout.getEditText().setInputType(this.inputType);
            dialog.inputLayout.getEditText().requestFocus();
        }

        // Created for every dialog but shown only while a type-3 fetch is pending.
        AlertDialog dialogLoading = DialogUtils.createLoadingDialog(this.context, LocalizationManager.getInstance().getTranslatedStringById(R.string.loading));
        int oldWidth;
        int oldHeight;
        if (this.layoutName.equals("dialog_layout_standard")) {
            // Sizes are converted to pixels here and later used to build the aliased image URL.
            if (Utils.isIntegerString(this.width)) {
                dialog.imageWidth = Utils.dpToPx(Integer.parseInt(this.width));
            }

            if (Utils.isIntegerString(this.height)) {
                dialog.imageHeight = Utils.dpToPx(Integer.parseInt(this.height));
            }

            dialog.resizeImages = this.dismissOnTouchOutside;
            if (dialog.imageView.getHierarchy() != null && !TextUtils.isEmpty(this.imageScaleType)) {
                // The scale type is looked up as a static field by upper-cased name, e.g.
                // "center_crop" finds CENTER_CROP; a null result keeps the current type.
                ScalingUtils.ScaleType mScaleType = (ScalingUtils.ScaleType) Utils.getStaticFieldValue(ScalingUtils.ScaleType.class, this.imageScaleType.toUpperCase());
                if (mScaleType != null) {
                    dialog.imageView.getHierarchy().setActualImageScaleType(mScaleType);
                }
            }

            // extraContent is loaded first, then the URL built from the image alias and the pixel
            // sizes.
            dialog.loadImage(this.extraContent);
            String imagePath = NitroApplication.instance.getSettingsManager().getImageByAlias(this.imageAlias);
            dialog.loadImage(Utils.buildImageUrl(dialog.imageWidth, dialog.imageHeight, imagePath));
            if (dialog.footerWebView != null) {
                dialog.footerWebView.setVisibility(Utils.toVisibility(this.bodyHtml != null));
                dialog.footerWebView.loadDataWithBaseURL(null, this.bodyHtml, "text/html; charset=" + "UTF-8".toLowerCase(), "UTF-8", null);
            }

            // content type 3: the content is a structure id whose html is fetched first
            if (this.contentType == 3) {
                // Set before the request so that, if the callback has already run when the dialog
                // is shown, it has cleared the flag and no loading dialog appears.
                this.structureLoading = true;

                try {
                    APIManager.getInstance().performCall("structure", "structure", (call, headers, body, error, responseCode) ->
                            onStructureHtmlLoaded(dialogLoading, dialog, body, responseCode), this.content, true, APIManager.getDefaultParamsForService("structure"));
                } catch (Exception e) {
                    // If starting the request throws, the same cleanup as in the callback runs
                    // here and the error text is shown.
                    CodecHelper.logErrorWithThrowable("Failed to get structure html for: " + this.content, e);
                    if (dialogLoading != null) {
                        dialogLoading.dismiss();
                    }
                    this.structureLoading = false;

                    this.content = LocalizationManager.getInstance().getTranslatedStringById(R.string.generic_error_message);
                    dialog.loadMessageHtml(this.content);
                }
            } else {
                dialog.loadMessageHtml(this.content);
            }
        } else if (this.layoutName.equals("dialog_layout_list") || this.layoutName.equals("dialog_layout_dynamic_render")) {
            dialog.extras = this.listData;
            if (this.listData != null) {
                DynamicViewContainer customItem = (DynamicViewContainer) dialog.contentRoot.findViewWithTag("list_header");
                if (customItem != null) {
                    // The lookups search listData at any depth, so a "header" map or "list" array
                    // nested inside other maps is still found.
                    HashMap header = (HashMap) Utils.findValueRecursive("header", this.listData);
                    if (header != null) {
                        customItem.setData(header);
                    }
                }

                RenderableRecyclerView recycler = (RenderableRecyclerView) dialog.contentRoot.findViewWithTag("list");
                if (recycler != null) {
                    // List cells always use this fixed cell type.
                    recycler.setCellType("renderable_cell_action_button_right");
                    ArrayList list = (ArrayList) Utils.findValueRecursive("list", this.listData);
                    if (list != null) {
                        recycler.setData(list);
                    }
                }
            }
        }

        if (dialog.footerList != null) {
            // The adapter reads dialog.items, so items are assigned before it is created; with no
            // items the list is hidden and its adapter removed.
            if (this.items != null && !this.items.isEmpty()) {
                dialog.items = this.items;
                dialog.footerList.setVisibility(View.VISIBLE);
                dialog.adapter = dialog.new FooterAdapter();
                dialog.footerList.setAdapter(dialog.adapter);
                dialog.footerList.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
                // Nested scrolling is off so the list does not scroll separately from its
                // scrolling parent.
                dialog.footerList.setNestedScrollingEnabled(false);
            } else {
                dialog.footerList.setVisibility(View.GONE);
                dialog.footerList.setAdapter(null);
            }
        }

        dialog.setCancelable(this.cancelable);
        if (dialog.messageWebView != null) {
            // Only an explicit false gives 0, a transparent background; true or null gives -1,
            // opaque white.
            dialog.messageWebView.setBackgroundColor(this.transparentBackground != null && !this.transparentBackground ? 0 : -1);
        }

        // A finishing Activity gets no dialog shown, but the window sizing below still runs.
        if (!((Activity) this.context).isFinishing()) {
            // The dialog resizes for the keyboard.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();
            // Clearing these after show() lets the input field receive the soft keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (this.structureLoading && dialogLoading != null) {
                dialogLoading.show();
            }
        }

        Window window = dialog.getWindow();
        Rect displayRectangle = new Rect();
        if (window != null) {
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // With both ratios set, the size is a fraction of the visible display frame, e.g. 1080
            // x 1920 px with ratios 0.9 and 0.5 gives 972 x 960 px.
            if (this.widthRatio != Float.MAX_VALUE && this.heightRatio != Float.MAX_VALUE) {
                oldWidth = (int)((float)displayRectangle.width() * this.widthRatio);
                oldHeight = (int)((float)displayRectangle.height() * this.heightRatio);
                window.setLayout(oldWidth, oldHeight);
            } else {
                // Otherwise an integer margin from client config gives width = display width minus
                // twice the margin in px, with height -2 (WRAP_CONTENT); a missing or non-integer
                // value keeps the layout's size.
                String margins = NitroApplication.instance.getSettingsManager().getValueFromClientConfig("nitroDialogMargins");
                if (Utils.isIntegerString(margins)) {
                    int margin = Utils.dpToPx(Integer.parseInt(margins));
                    window.setLayout(displayRectangle.width() - margin * 2, -2);
                }
            }
        }

    }

}
