/*
 * Builds a set of radio buttons from a map of options and keeps one choice across them, tied to a
 * settings property. setContent reads the current value of the property named by the settingKey
 * entry, falling back to defaultOption, then creates one styled, translated button per option
 * entry. It lays the buttons out either directly in this group or in nested sub-groups of at most
 * optionsPerColumn buttons. Each button carries its option key as its tag, which getSelectedKey
 * reads back. Check changes go to an OnGroupCheckedChangeListener that defaults to this view, and
 * the color, typeface and font-size setters only affect buttons built by a later setContent call.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import app.codec.CodecHelper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DynamicRadioGroup extends RadioGroup implements DynamicView, OnGroupCheckedChangeListener {
    public static final String VERTICAL = "VERTICAL";
    public static final String HORIZONTAL = "HORIZONTAL";
    /**
     * Number of buttons per sub-group when the content has no optionsPerColumn entry; it is also
     * the entry count up to which the buttons stay in one row.
     */
    public static final int MAX_OPTIONS_PER_LINE = 3;

    /**
     * Keys looked up in the content map passed to setContent.
     */
    public static final String OPTIONS = "options";
    public static final String SELECTED_OPTION = "selectedOption";
    public static final String ORIENTATION = "orientation";
    public static final String OPTIONS_PER_COLUMN = "optionsPerColumn";
    public static final String SELECTED_ITEM = "selectedItem";
    public static final String DEFAULT_OPTION = "defaultOption";
    public static final String SETTING_KEY = "settingKey";
    public static final String UPDATE_IMMEDIATELY = "updateImmediately";
    /**
     * Color resource ids for the button tint and text; nothing is recolored unless both are set.
     */
    private Integer selectedColor;
    private Integer unChecked;
    /**
     * Font resource id and dimension resource id for the text size; null keeps the style of the
     * inflated button layout.
     */
    private Integer fontResource;
    private Integer fontSize;

    private OnGroupCheckedChangeListener mOnGroupCheckedChangeListener;

    /**
     * Read from the updateImmediately entry and passed along with every check change.
     */
    private boolean mUpdateImmediately;

    /**
     * All buttons in creation order; radioGroups and listenerList are parallel, so listenerList
     * index k holds the listener of sub-group k, which the re-attach step in
     * createRadioGroupMultipleLines relies on.
     */
    private List<RadioButton> radioButtons = new ArrayList<>();
    private List<RadioGroup> radioGroups = new ArrayList<>();
    private List<RadioGroup.OnCheckedChangeListener> listenerList = new ArrayList<>();

    /**
     * Settings property found by settingKey; stays null if the lookup failed and is still passed
     * to listeners.
     */
    private Property<String> mUpdateProperty;

    public DynamicRadioGroup(Context context) {
        super(context);
    }
    public DynamicRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setContent(Object content) {
        // Content of any other type is ignored and no buttons are built.
        if (content instanceof HashMap) {
            HashMap hmap = (HashMap) content;
            String option = null;
            if (hmap.containsKey(UPDATE_IMMEDIATELY)) {
                mUpdateImmediately = Utils.parseBooleanValue(hmap.get(UPDATE_IMMEDIATELY), false);
            }

            // A missing settingKey entry becomes the string "null" here; any lookup failure is
            // logged and leaves option null.
            String key = String.valueOf(hmap.get(SETTING_KEY));
            try {
                @SuppressWarnings("unchecked")
                Property<String> field = (Property<String>) Utils.getSettingsField(NitroApplication.instance.getSettingsManager(), key.trim());
                mUpdateProperty = field;
                if (field != null) {
                    option = field.getValue();
                }
            } catch (Exception e) {
                CodecHelper.logErrorWithException(e, "cant locate the property with name %s for the check box", key);
            }


            // A null or empty property value falls back to the defaultOption entry when there is
            // one.
            if (TextUtils.isEmpty(option) && (hmap.containsKey(DEFAULT_OPTION))) {
                option = String.valueOf(hmap.get(DEFAULT_OPTION));
            }
            // The chosen option is written back into the map; buttons whose key equals it start
            // checked.
            hmap.put(SELECTED_OPTION, option);
            String selectedOption = String.valueOf(hmap.get(SELECTED_OPTION));
            Object options_obj = hmap.get(OPTIONS);
            HashMap<String, HashMap<String, String>> map = getOptions(options_obj);
            // The TreeMap orders the outer entries by string comparison of their keys, so "10"
            // comes before "2"; each inner key-to-label entry becomes one button.
            for (HashMap<String, String> kv_pair : new TreeMap<>(map).values()) {
                for (Map.Entry<String, String> kv : kv_pair.entrySet()) {
                    RadioButton radioButton2 = createRadioButton(selectedOption, kv);
                    radioButtons.add(radioButton2);
                }
            }
            int optionsPerColumn;
            int screen_width = getResources().getConfiguration().screenWidthDp;
            if (hmap.containsKey(OPTIONS_PER_COLUMN)) {
                String optionsPerColumn_from_json = String.valueOf(hmap.get(OPTIONS_PER_COLUMN));
                // A non-numeric value makes Integer.valueOf throw; a value of 0 never equals the
                // running count, so every button lands in one sub-group.
                optionsPerColumn = Integer.valueOf(optionsPerColumn_from_json);
            } else {
                optionsPerColumn = MAX_OPTIONS_PER_LINE;
            }
            Object orientation = hmap.get(ORIENTATION);
            // VERTICAL puts all buttons in one column of this group; HORIZONTAL builds
            // side-by-side columns of sub-groups; otherwise the screen width and entry count
            // decide.
            if (VERTICAL.equals(orientation)) {
                setOrientation(LinearLayout.VERTICAL);
                for (RadioButton rb : radioButtons)
                    addView(rb);
                // The buttons are added before this listener is set; it forwards each change with
                // the update flag and property, and the next line makes sure its target is not
                // null.
                setOnCheckedChangeListener((group, checkedId) -> mOnGroupCheckedChangeListener.onCheckedChanged(group, checkedId, mUpdateImmediately, mUpdateProperty));
                setOnGroupCheckChangeListener();
            } else if (HORIZONTAL.equals(hmap.get(ORIENTATION))) {
                createRadioGroupMultipleLines(map, optionsPerColumn, true);
                setOnGroupCheckChangeListener();
            } else if (screen_width >= 700 || map.size() <= optionsPerColumn) {
                setOrientation(LinearLayout.HORIZONTAL);
                for (RadioButton rb : radioButtons)
                    addView(rb);
                setOnCheckedChangeListener((group, checkedId) -> mOnGroupCheckedChangeListener.onCheckedChanged(group, checkedId, mUpdateImmediately, mUpdateProperty));
                setOnGroupCheckChangeListener();
            } else {
                // For example, 5 entries at the default 3 per line on a 400dp screen become an
                // outer vertical group holding rows of 3 and 2 buttons.
                createRadioGroupMultipleLines(map, optionsPerColumn, false);
                setOnGroupCheckChangeListener();

            }
        }
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId, boolean updateImmediately, Property property) {
        RadioGroupTagSync.syncCheckedTag(this, group, checkedId, updateImmediately, property);
    }

    /**
     * Options may arrive as a JSON string, parsed by Utils.parseJsonToMap, or already as a map.
     */
    private HashMap getOptions(Object opts_obj) {
        if (opts_obj instanceof String) {
            return Utils.parseJsonToMap(String.valueOf(opts_obj));
        } else {
            return (HashMap) opts_obj;
        }
    }

    /**
     * Applies a two-state color list to both the button tint and the text, keyed on the checked
     * state.
     */
    private void setButtonColor(AppCompatRadioButton radioButton) {

        if (selectedColor != null && unChecked != null) {
            final ColorStateList colorStateList = new ColorStateList(
                    new int[][]
                            {
                                    new int[]{android.R.attr.state_checked},
                                    new int[]{-android.R.attr.state_checked},
                            },
                    new int[]
                            {
                                    ContextCompat.getColor(getContext(), unChecked),
                                    ContextCompat.getColor(getContext(), selectedColor)

                            }
            );

            radioButton.setButtonTintList(colorStateList);
            radioButton.setTextColor(colorStateList);
        }
        radioButton.invalidate();
    }

    private void setButtonTextStyle(AppCompatRadioButton radioButton) {
        if (fontResource != null) {
            Context context = getContext();
            // A restricted context cannot load font resources
            Typeface font = context.isRestricted() ? null
                    : ResourcesCompat.getFont(context, fontResource);
            radioButton.setTypeface(font);
        }

        if (fontSize != null) {
            // fontSize is a dimension resource id; getDimension already returns pixels, so the PX
            // unit applies it without further scaling.
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(fontSize));
        }
    }

    private void createRadioGroupMultipleLines(HashMap<String, HashMap<String, String>> options,
                                                        int optionsPerColumn, boolean isHorizontal) {

        setOrientation(isHorizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // Each pass fills one sub-group; for example, 5 buttons at 2 per column give sub-groups
        // holding buttons 0–1, 2–3 and 4.
        for (int i = 0, j = 0; i < radioButtons.size(); ) {
            RadioGroup radioGroup = new RadioGroup(getContext());
            radioGroup.setOrientation(isHorizontal ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            radioGroups.add(radioGroup);
            // Checking a button in one sub-group clears the others without re-triggering their listeners
            RadioGroup.OnCheckedChangeListener listener = (group, checkedId) -> {
                if (mOnGroupCheckedChangeListener != null) {
                    mOnGroupCheckedChangeListener.onCheckedChanged(group, checkedId, mUpdateImmediately, mUpdateProperty);
                }
                // Only a real check, with an id other than -1, clears the other sub-groups.
                if (checkedId != -1) {
                    for (int k = 0; k < radioGroups.size(); k++) {
                        if (radioGroups.get(k) != group) {
                            radioGroups.get(k).setOnCheckedChangeListener(null);
                            radioGroups.get(k).clearCheck();
                            radioGroups.get(k).setOnCheckedChangeListener(listenerList.get(k));
                        }
                    }
                }
            };
            radioGroup.setOnCheckedChangeListener(listener);
            listenerList.add(listener);
            for (; i < radioButtons.size(); i++) {
                radioGroup.addView(radioButtons.get(i));
                j++;
                // The break leaves i on the last button added, and the i++ after the loop steps
                // past it.
                if (j == optionsPerColumn) {
                    break;
                }
            }
            j = 0;
            i++;
            addView(radioGroup);
        }
    }

    private void setOnGroupCheckChangeListener() {
        // A listener set earlier through setOnGroupCheckedChangeListener is kept; this must run
        // before any check event, since the single-group lambdas call the listener without a null
        // check.
        if (mOnGroupCheckedChangeListener == null) {
            //Set default
            mOnGroupCheckedChangeListener = this;
        }
    }

    private RadioButton createRadioButton(String selectedOption, Map.Entry<String, String> kv) {
        String name = kv.getKey();
        AppCompatRadioButton radioButton;
        String label = kv.getValue();

        // Inflated without a parent, then given a generated id so the enclosing RadioGroup can
        // track which child is checked.
        radioButton = (AppCompatRadioButton) LayoutInflater.from(getContext()).inflate(R.layout.dynamic_radio_button, null);

        // The option value is a string name that LocalizationManager turns into the displayed
        // label.
        String translatedString = LocalizationManager.getInstance().getTranslatedStringByName(label);
        radioButton.setText(translatedString);
        radioButton.setId(View.generateViewId());
        radioButton.setTag(name);

        setButtonColor(radioButton);
        setButtonTextStyle(radioButton);
        if (name.equals(selectedOption))
            radioButton.setChecked(true);
        return radioButton;
    }

    /**
     * Looks first at this group's own checked button, as in single-group layouts, then at the
     * first sub-group holding a checked button; returns null if nothing is checked.
     */
    public String getSelectedKey() {
        if (getCheckedRadioButtonId() != -1) {
            View rGroup = findViewById(getCheckedRadioButtonId());
            Object tag = rGroup.getTag();
            return (String) tag;

        } else {
            if (radioGroups != null) {
                for (RadioGroup radioGroup : radioGroups) {
                    if (radioGroup.getCheckedRadioButtonId() != -1) {
                        View rGroup = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                        Object tag = rGroup.getTag();
                        return (String) tag;
                    }
                }
            }

        }
        return null;
    }

    public void setOnGroupCheckedChangeListener(OnGroupCheckedChangeListener onCheckedChangeListener) {
        mOnGroupCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Only buttons created by a later setContent call pick up these colors.
     */
    public void setButtonColors(int checked, int selected) {
        this.unChecked = checked;
        this.selectedColor = selected;
    }

    public void setButtonTypeface(int fontRes) {
        this.fontResource = fontRes;
    }

    public void setFontSize(int size) {
        this.fontSize = size;
    }

    @Override
    public final String getTranslatedStringById(int stringResId) {
        return DynamicViewContent.translateById(this, stringResId);
    }
}
