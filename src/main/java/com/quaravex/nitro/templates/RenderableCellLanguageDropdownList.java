/*
 * Shows a spinner of languages built from a JSON string and pre-selects the entry that matches the
 * current app language. Picking an item switches the app locale and restarts the app.
 * setLanguagesData must run after onFinishInflate because it uses the spinner found there. The
 * selection listener and the adapter share the selected position: the listener stores it in the
 * adapter, which marks that row with a check icon and records its view when it builds drop-down
 * rows.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This class is responsible for the language drop down menu
 */
public class RenderableCellLanguageDropdownList extends RenderableCellConstraintLayout {
    /**
     * Keys of the two parallel JSON arrays that setLanguagesData reads, with display names and
     * codes at matching indexes.
     */
    public static final String LANGUAGES = "languages";
    public static final String LANGUAGE_CODES = "languageCodes";


    /**
     * spinner view reference
     */
    private Spinner spinner;

    /**
     * Adapter for the drop down menu
     */
    private RenderableCellLanguageDropdownListAdapter dropDownMenuAdapter;

    public RenderableCellLanguageDropdownList(Context context) {
        super(context);
    }

    /**
     * Callback which is called whenever an item is selected from the list of languages
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the new position, then hides the check icon on the view the adapter last
            // recorded as selected; if no drop-down row has been built yet, that view is null and
            // the locale is left unchanged.
            dropDownMenuAdapter.setSelectedItemPosition(position);
            View selectedItemView = dropDownMenuAdapter.getSelectedItemView();
            if (selectedItemView != null) {
                RenderableCellLanguageDropdownListAdapter.ViewHolder itemView = (RenderableCellLanguageDropdownListAdapter.ViewHolder) selectedItemView.getTag();
                itemView.checkIcon.setVisibility(View.GONE);

                // getItem returns the language code for the position, not the display name.
                String item = (String) dropDownMenuAdapter.getItem(position);
                setupLocaleLanguage(item);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Sets the new language setting and restarts the app
     */
    private void setupLocaleLanguage(String item) {
        // Stores the code in settings and sets the JVM default locale before restarting, so the
        // restarted app picks up the new language.
        NitroApplication.instance.getSettingsManager().appLocale.setValue(item);
        Locale.setDefault(new Locale(item));
        NitroApplication.instance.restartApp(false);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(itemSelectedListener);

        // The popup background must be a GradientDrawable, or this cast throws.
        GradientDrawable dropDownMenuBackground = (GradientDrawable) spinner.getPopupBackground();
        dropDownMenuBackground.setColor(getResources().getColor(R.color.commonCard_solidColor));
        dropDownMenuBackground.setCornerRadius(getResources().getDimension(R.dimen.commonCard_cornerRadius));
    }


    public void setLanguagesData(String languages) {

        // Example: {"languages":["English","Deutsch"],"languageCodes":["en","de"]} with current
        // language de selects position 1; a language that is not among the codes falls back to
        // position 0.
        JsonObject languagesData = Utils.parseJsonObject(languages);
        ArrayList<String> languagesList = Utils.toStringList(languagesData.getAsJsonArray(LANGUAGES));
        ArrayList<String> languageCodes = Utils.toStringList(languagesData.getAsJsonArray(LANGUAGE_CODES));
        String language = NitroApplication.instance.getSettingsManager().getLanguage();
        int selectedItemPosition = 0;
        if (languageCodes.contains(language)) {
            selectedItemPosition = languageCodes.indexOf(language);
        }
        // The row count comes from the names list, while getItem indexes the codes list with the
        // same position.
        dropDownMenuAdapter = new RenderableCellLanguageDropdownListAdapter(languagesList, languageCodes);
        spinner.setAdapter(dropDownMenuAdapter);
        spinner.setSelection(selectedItemPosition);
    }


    public RenderableCellLanguageDropdownList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableCellLanguageDropdownList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
