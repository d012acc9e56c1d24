/*
 * Gson type token for a map of names to property maps.
 */
package com.quaravex.nitro.db.contentprovider;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class ClickConfigTypeToken extends TypeToken<HashMap<String, HashMap<String, Object>>> {

}
