/*
 * Moves boolean settings once from the default SharedPreferences into SettingsManager, using an
 * old-to-new key map read from the PrefsMigrationKeys.json asset. It then sets the
 * sharedPrefsMigrated flag so later calls skip the work. The helper is a lazily created singleton
 * that holds no other state.
 */
package com.quaravex.nitro.tools;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.SettingsManager;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SharedPreferencesHelper {

    private static SharedPreferencesHelper sInstance;

    public static synchronized SharedPreferencesHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SharedPreferencesHelper();
        }
        return sInstance;
    }

    /**
     * Any entry at all counts; an empty store means there is nothing to migrate.
     */
    private boolean isAndromedaPreferencesSet(SharedPreferences sharedPreferences) {
        Map<String, ?> allEntries = sharedPreferences.getAll();
        return allEntries.size() > 0;
    }

    public void migrateAndromedaToOrionPrefs() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(NitroApplication.getInstance());

        if (!NitroApplication.getInstance().getSettingsManager().sharedPrefsMigrated.value() &&
                                                        isAndromedaPreferencesSet(sharedPreferences)) {

            JsonObject jsonObject = (JsonObject) Utils.readAssetFile("PrefsMigrationKeys.json", true);

            HashMap prefsMigrationMap = Utils.toMap(jsonObject);

            // Returning here leaves the flag unset, so the migration is tried again on the next
            // call.
            if (prefsMigrationMap.size() == 0) {
                return;
            }

            for (Map.Entry prefsMigrationMapEntry : (Set<Map.Entry>) prefsMigrationMap.entrySet()) {
                String storedKey = (String) prefsMigrationMapEntry.getKey();
                String defaultKey = (String) prefsMigrationMapEntry.getValue();
                // If SettingsManager has no value for the new key, false is stored whatever the
                // old preference held; otherwise the old preference wins and the current setting
                // is only its fallback.
                boolean defaultValue = false;
                Boolean isSet = (Boolean) SettingsManager.fetchValue(defaultKey);
                if (isSet != null) {
                    defaultValue = sharedPreferences.getBoolean(storedKey, isSet);
                }
                // The push notification setting is also queued as a pending change.
                if (defaultKey.equals("pushNotificationOption")) {
                    Utils.addPendingChanges(defaultKey, defaultValue);
                }
                SettingsManager.storeValue(defaultKey, Boolean.valueOf(defaultValue));
            }
            NitroApplication.getInstance().getSettingsManager().sharedPrefsMigrated.setValue(Boolean.TRUE);
        }
    }
}
