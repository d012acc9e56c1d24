package com.quaravex.nitro.managers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaravex.gamesshop.activities.ApiCallbackRouter;
import com.quaravex.gamesshop.activities.ApiResultCallback;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatus;
import com.quaravex.nitro.tools.DownloadFiles;
import com.quaravex.nitro.tools.Utils;

import app.codec.CodecHelper;

import de.o2.android.app.games.R;

import androidx.core.os.LocaleListCompat;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

/**
 * LocalizationManager class handles translation for the app
 */
public class LocalizationManager {

    /**
     * Bundled asset used when the chosen language is not listed in R.array.supported_locales.
     */
    public static final String DEFAULT_TRANSLATION_FILE_KEY = "defaultTranslation.json";
    public static final String PLATFORM_KEY = "android";

    public static final String KEY_TRANSLATION = "translation";
    public static final String KEY_CLIENT_CONFIG = "client_config";
    public static final String KEY_DEFAULT_LANGUAGE_CODE = "default_language_code";
    public static final String KEY_LANGUAGE_CODES = "language_codes";
    /**
     * Per-language asset name, for example "de" becomes "defaultTranslation_de.json".
     */
    private static final String DEFAULT_LOCALE_TRANSLATION_KEY_FORMAT = "defaultTranslation_%1$s.json";

    public static final String BADGE_PREFIX_KEY = "app.badge";

    private static volatile LocalizationManager sInstance;
    private JsonObject mTranslationFileObject;
    private String mStoredTranslation;
    private String mLocalizationProjectKey;
    private Gson mGson = new Gson();

    private LocalizationManager() {

    }

    /**
     * Forwards the translation download result to the given manager
     */
    public static void dispatchTranslationResponse(LocalizationManager manager, Call<?> apiCall,
                                                   HashMap responseMetaData, Object dataObject,
                                                   Object errorObject, int responseCode) {
        manager.handleTranslationResponse(apiCall, responseMetaData, dataObject, errorObject, responseCode);
    }

    /**
     * Forwards the token details result to the given manager
     */
    public static void dispatchTokenResponse(LocalizationManager manager, Call<?> call, HashMap responseMetaData,
                                             Object tokenData, Object errorData, int errorCode) {
        manager.handleTokenResponse(call, responseMetaData, tokenData, errorData, errorCode);
    }

    public static Context getApplicationContext() {
        return NitroApplication.instance;
    }

    private String getDefaultTranslationFileName() {
        return getTranslationFileName(null);
    }

    /**
     * Get singleton instance of LocalizationManager class
     *
     * @return instance of LocalizationManager class
     */
    public static LocalizationManager getInstance() {
        // The instance is created lazily. The second check inside the lock stops two racing
        // threads from each building one.
        if (sInstance == null) {
            synchronized (LocalizationManager.class) {
                if (sInstance == null) {
                    sInstance = new LocalizationManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null locale means the language of the settings locale is used. Only an exact match against
     * supported_locales picks a per-language file. For example, "de" in the list gives
     * "defaultTranslation_de.json", while "de-DE" or an unlisted code gives the default file.
     */
    private String getTranslationFileName(String locale) {
        String fileName = DEFAULT_TRANSLATION_FILE_KEY;

        SettingsManager settingsManager = NitroApplication.instance.getSettingsManager();
        String tempLocale = settingsManager.getLocale().getLanguage();
        if (locale != null) {
            tempLocale = locale;
        }
        String[] supportedLocale = getApplicationContext().getResources().getStringArray(R.array.supported_locales);
        for (String l : supportedLocale) {
            if (l.equals(tempLocale)) {
                fileName = String.format(DEFAULT_LOCALE_TRANSLATION_KEY_FORMAT, tempLocale);
            }
        }

        return fileName;
    }

    /**
     * Reads the named bundled asset and parses it with Gson.
     */
    private JsonObject getTranslationFileObject(String fileName) {
        String translationFileString = DownloadFiles.readAssetAsString(fileName);
        return mGson.fromJson(translationFileString, JsonElement.class).getAsJsonObject();
    }

    /**
     * Handle token response callback
     *
     * @param call              API call object
     * @param responseMetaData  meta data
     * @param tokenData         token data
     * @param translationObject error data
     * @param errorCode         response code
     */
    private void handleTokenResponse(Call<?> call, HashMap responseMetaData, Object tokenData, Object translationObject,
                                     int errorCode) {
        // Error codes fall back to the device language. A non-error code that is not a success, or
        // a success with null token data, requests no translation at all.
        if (HttpStatus.isClientOrServerError(errorCode)) {
            CodecHelper.logError("Failed to get language_codes");
            // Fallback: get translation for default locale set in device
            getTranslation(NitroApplication.instance.getSettingsManager().getLocale().getLanguage());
        } else if (HttpStatus.isSuccess(errorCode) && tokenData != null) {
            HashMap tokenAsMap = Utils.toHashMap((JsonObject) tokenData, true);
            // The token must carry client_config, because the lookups below dereference it.
            HashMap clientConfig = (HashMap) tokenAsMap.get(KEY_CLIENT_CONFIG);

            ArrayList languageList = (ArrayList) clientConfig.get(KEY_LANGUAGE_CODES);
            // Preference order: the system language if it is in language_codes, then
            // default_language_code, then the device language. A missing or empty list skips the
            // system-language check.
            if (languageList != null && !languageList.isEmpty()) {
                // System locales come from Resources.getSystem() rather than the app's resources.
                // LocaleList exists only from API 24, so older devices use the single
                // Configuration.locale.
                Configuration systemConfig = Resources.getSystem().getConfiguration();
                LocaleListCompat systemLocales;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleList platformLocales = systemConfig.getLocales();
                    systemLocales = LocaleListCompat.wrap(platformLocales);
                } else {
                    systemLocales = LocaleListCompat.create(systemConfig.locale);
                }
                String systemLanguage = systemLocales.get(0).getLanguage();

                // Use the system language if supported, otherwise the default language code
                if (languageList.contains(systemLanguage)) {
                    // The chosen language is persisted as the app locale before its translation is
                    // requested.
                    NitroApplication.instance.getSettingsManager().appLocale.setValue(systemLanguage);
                    getTranslation(systemLanguage);
                } else {
                    if (clientConfig.containsKey(KEY_DEFAULT_LANGUAGE_CODE)) {
                        String defaultLanguage = (String) clientConfig.get(KEY_DEFAULT_LANGUAGE_CODE);
                        NitroApplication.instance.getSettingsManager().appLocale.setValue(defaultLanguage);
                        getTranslation(defaultLanguage);
                    } else {
                        // Fallback: get translation for default locale set in device
                        getTranslation(NitroApplication.instance.getSettingsManager().getLocale().getLanguage());
                    }
                }
            } else {
                if (clientConfig.containsKey(KEY_DEFAULT_LANGUAGE_CODE)) {
                    String defaultLanguage = (String) clientConfig.get(KEY_DEFAULT_LANGUAGE_CODE);
                    NitroApplication.instance.getSettingsManager().appLocale.setValue(defaultLanguage);
                    getTranslation(defaultLanguage);
                } else {
                    // Fallback: get translation for default locale set in device
                    getTranslation(NitroApplication.instance.getSettingsManager().getLocale().getLanguage());
                }
            }
        }
    }

    /**
     * Handle translation response callback
     *
     * @param apiCall          API call object
     * @param responseMetaData meta data
     * @param dataObject       response data
     * @param errorObject      error object
     * @param responseCode     HTTP response code
     */
    private void handleTranslationResponse(Call<?> apiCall, HashMap responseMetaData, Object dataObject,
                                           Object errorObject, int responseCode) {
        // On success the raw response is persisted, kept in memory and parsed. On failure nothing
        // changes, so the translation loaded earlier stays in use.
        if (HttpStatus.isSuccess(responseCode)) {
            SettingsManager.storeValue(KEY_TRANSLATION, dataObject);
            mStoredTranslation = dataObject.toString();
            // This must run after mStoredTranslation is assigned, because that field is the text
            // it parses.
            setTranslationFileObject();
            CodecHelper.logDebugFormatted("Download Translation succeeded %s", dataObject.toString());
        } else {
            CodecHelper.logDebugFormatted("Download Translation failed %s",
                    (errorObject != null) ? errorObject.toString() : (dataObject != null) ? dataObject.toString() : "");
        }
    }

    /**
     * Fetch token details to determine the translation language
     */
    public void fetchTranslationFromToken() {
        APIManager.getInstance().performCall("gatewayGames", "getTokenDetails", new ApiCallbackRouter(this, 2));
    }

    public String getLocalizationProjectKey() {
        return mLocalizationProjectKey;
    }

    /**
     * Get string by resource ID
     *
     * @param resId resource ID
     * @return String
     */
    public String getStringResourceById(int resId) {
        // Returns the resource entry name, not its value. For example, R.string.foo gives "foo".
        return getApplicationContext().getResources().getResourceEntryName(resId);
    }

    /**
     * Get string label by resource ID
     *
     * @param resId resource ID
     * @return String
     */
    public String getStringTranslationKey(int resId) {
        // Returns the string value, which is then used as the translation key.
        return getApplicationContext().getString(resId);
    }

    /**
     * Get the string by resource ID
     *
     * @param resId resource ID
     * @return String
     */
    public String getTranslatedStringById(int resId) {
        return getTranslatedStringByName(getStringTranslationKey(resId));
    }

    /**
     * Get display string based on translation file
     *
     * @param name string label
     * @return String
     */
    public String getTranslatedStringByName(String name) {
        String key = name;
        // Lookup order: the parsed in-memory object, then the persisted translation, then the
        // bundled asset for the current language.
        JsonElement jsonElement = Utils.getJsonElementByPath(mTranslationFileObject, key);

        // get value from storage
        if (jsonElement == null) {
            JsonObject result = (JsonObject) SettingsManager.fetchValue(KEY_TRANSLATION);
            jsonElement = Utils.getJsonElementByPath(result, key);

            // get value from file
            if (jsonElement == null) {
                // The asset is read and parsed again on every miss that reaches this point.
                JsonObject translationFile = getTranslationFileObject(getTranslationFileName(null));
                jsonElement = Utils.getJsonElementByPath(translationFile, key);
            }
        }

        // A missing element, or one whose JSON text is the empty literal "", leaves the key itself
        // as the result. If the element cannot be read as a string, the exception is swallowed and
        // the key is returned.
        if (jsonElement != null && !TextUtils.isEmpty(jsonElement.toString()) && !jsonElement.toString().equals("\"\"")) {
            try {
                name = jsonElement.getAsString();
            } catch (UnsupportedOperationException e) {
            }
        }
        return name;
    }

    /**
     * Get translation JSON file
     *
     * @param locale app locale
     */
    public void getTranslation(String locale) {
        String i18nKeyForProject = NitroApplication.instance.getSettingsManager().getGatewayKey("i18n");
        // The request carries the project key, the "android" platform, the locale and the i18n
        // gateway key, in that order.
        APIManager.getInstance().performCall("i18n", "fetchTranslation", new ApiResultCallback(this, 1),
                mLocalizationProjectKey, PLATFORM_KEY, locale, i18nKeyForProject);
    }

    public void initWithApplication(NitroApplication application) {
        setLocalizationProjectKey(application.getSecretName());
    }

    /**
     * Store localization project key
     *
     * @param projectKey project
     */
    public void setLocalizationProjectKey(String projectKey) {
        mLocalizationProjectKey = projectKey;
    }

    /**
     * Store translation JSON file
     *
     * @param translation JSON file
     */
    public void setStoredTranslation(String translation) {
        this.mStoredTranslation = translation;
    }

    /**
     * Store the translation file object
     */
    public void setTranslationFileObject() {
        // A null or empty stored translation falls back to the bundled asset for the current
        // settings language.
        String translation = ((mStoredTranslation != null) && mStoredTranslation.length() > 0)
                ? mStoredTranslation
                : DownloadFiles.readAssetAsString(getDefaultTranslationFileName());
        mTranslationFileObject = mGson.fromJson(translation, JsonElement.class).getAsJsonObject();
    }

    /**
     * Get translated string from translation JSON file
     *
     * @param resId   resource ID of string label
     * @param args    other arguments passed
     * @return String
     */
    public String getTranslatedStringById(int resId, Object... args) {
        // The translation is used as the format string, so a stray '%' in it throws
        // IllegalFormatException.
        return String.format(getTranslatedStringById(resId), args);
    }

    /**
     * Get translated string from translation file key
     *
     * @param name key
     * @param args other arguments passed
     * @return String
     */
    public String getTranslatedStringByName(String name, Object... args) {
        return String.format(getTranslatedStringByName(name), args);
    }

}
