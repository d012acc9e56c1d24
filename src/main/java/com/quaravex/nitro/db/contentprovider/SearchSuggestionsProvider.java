/*
 * Supplies search suggestions to the platform search UI as a MatrixCursor. When the search-history
 * resource is enabled and the user is signed in, query first adds recent-search rows from the
 * user-data gateway. For queries of at least two characters, it then fetches search results from
 * the structure service and adds one row per entry. Each row carries a JSON of extra properties
 * that the application manager stores with it. Result rows also get an icon chosen by content type
 * and click settings taken from the response.
 */
package com.quaravex.nitro.db.contentprovider;

import app.codec.CodecHelper;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.model.SearchSuggestionContentType;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider {

	public final String[] suggestionColumns;

	public final static int DEFAULT_FLAGS = 0;

	public SearchSuggestionsProvider() {
		super();
		suggestionColumns = new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
				SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_ICON_1,
				SearchManager.SUGGEST_COLUMN_INTENT_ACTION, SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA, };
		// SearchRecentSuggestionsProvider needs setupSuggestions in the constructor. The authority
		// comes from a string resource and has to match the authority the provider is registered
		// under.
		setupSuggestions(NitroApplication.instance.getApplicationContext()
				.getString(R.string.search_content_provider_authorities), DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES);

	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The typed text arrives as the first selection argument.
		final String query = selectionArgs[0];
		final MatrixCursor cursor = new MatrixCursor(NitroApplication.instance.getApplicationManager()
				.getSearchSuggestionsItemColumns(suggestionColumns));
		boolean searchHistoryEnabled = Utils.getBoolResource("support_search_history", false);
		if (searchHistoryEnabled) {
			Property signedIn = NitroApplication.instance.getSettingsManager().signedIn;
			// A null signed-in value counts as signed out.
			if ((Boolean) (signedIn.getValue() != null ? signedIn.getValue() : Boolean.FALSE)) {
				try {
					// A blank trimmed query fetches the whole history; otherwise the gateway is
					// asked for history matching the query.
					final JsonArray searchHistoryJsonArray = (JsonArray) JsonParser.parseString((!TextUtils
							.isEmpty(query.trim()) ? APIManager
							.getInstance().performCall("gatewayUserData", "getSearchHistory", query) : APIManager
							.getInstance().performCall("gatewayUserData", "getAllSearchHistory")).body().string());
					List<String> recentSearches = Utils.toStringList(searchHistoryJsonArray);
					for (String recentSearch : recentSearches) {
						HashMap<String, Object> extraProps = new HashMap<>();
						extraProps.put("SearchQuery", recentSearch);
						final String propsJson = Utils.gson.toJson(extraProps);
						// History rows have no id and an icon id of -1, and their props hold only
						// the SearchQuery text.
						NitroApplication.instance.getApplicationManager().addSearchSuggestionsCursorRow(cursor, null,
								recentSearch, null, -1, propsJson);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The length check uses the untrimmed text. So " a" (length 2, trimmed "a") passes, while
		// "a" alone does not.
		if (!TextUtils.isEmpty(query.trim()) && query.length() >= 2) {
			List<HashMap<String, Object>> entries;
			HashMap<String, HashMap<String, Object>> clickConfigMap;
			String clickURL;
			try {
				final HashMap<String, String> queryParams = new SearchQueryParams(query);
				final HashMap customListQueryParams = APIManager.getCustomParamsForService("structure", queryParams);
				final String fragmentPath = Utils.buildFragmentPath(
						Utils.buildRootKey(getContext().getString(R.string.structure_sayt_id)),
						getContext().getString(R.string.structure_search_results_id));
				final JsonObject entityJson = (JsonObject) JsonParser.parseString(APIManager
						.getInstance().performCall("structure", "structure", fragmentPath, true,
								customListQueryParams).body().string());
				final JsonArray entries2 = (JsonArray) Utils.getJsonElementByPath(entityJson, String.format("%s.%s", "data", "entries"));
				entries = Utils.toHashMapList(entries2);
				final JsonElement clickConfiguration = Utils.getJsonElementByPath(entityJson,
						String.format("%s.%s.%s", "data", "customProperties", "clickConfiguration"));
				if (clickConfiguration != null) {
					TypeToken clickConfigTypeToken = new ClickConfigTypeToken();
					// The clickConfiguration value is itself a JSON string. It is read as text and
					// parsed a second time into a map keyed by content type.
					final String clickConfigJsonString = clickConfiguration.getAsString();
					clickConfigMap = Utils.gson.fromJson(clickConfigJsonString, clickConfigTypeToken.getType());
				} else {
					clickConfigMap = null;
				}
				final JsonElement clickUrlJson = Utils.getJsonElementByPath(entityJson,
						String.format("%s.%s.%s", "data", "customProperties", "clickUrl"));

				clickURL = clickUrlJson != null ? clickUrlJson.getAsString() : null;
			} catch (final Throwable throwable) {
				CodecHelper.logErrorWithThrowable("Failed to get search suggestions for " + query + " "
						+ throwable.getMessage(), throwable);
				return cursor;
			}

			if (entries != null && entries.size() > 0) {
				for (HashMap<String, Object> entry : entries) {
					final int drawableResourceId;
					final String entryContentType = String.valueOf(entry.get("contentType"));
					final SearchSuggestionContentType contentType = SearchSuggestionContentType
							.valueFor(entryContentType);
					if (contentType != null) {
						// The icon is the drawable named after the lowercased enum constant, and
						// content types that match no constant get -1.
						final String drawableFileName = "ic_search_suggestions_" + contentType.name().toLowerCase();
						drawableResourceId = Utils.getDrawableResourceId(drawableFileName);
					} else {
						drawableResourceId = -1;
					}
					if (clickURL != null) {
						entry.put("clickUrl", clickURL);
					}
					// The click config for the entry's content type is merged after clickUrl. Its
					// keys therefore override the entry's own values, including clickUrl.
					if (clickConfigMap != null && clickConfigMap.containsKey(entryContentType)) {
						final HashMap<String, Object> contentTypExtraParams = clickConfigMap.get(entryContentType);
						if (contentTypExtraParams != null) {
							entry.putAll(contentTypExtraParams);
						}
					}
					final String propsJson = Utils.gson.toJson(entry);
					String subtitleText = null;
					// The resource flag is read inside the loop, once for each entry.
					final boolean addSubtitleToSearchResult = Utils
							.getBoolResource("add_subtitle_to_search_results", false);
					if (addSubtitleToSearchResult) {
						subtitleText = String.valueOf(entry.get("subTitle"));
					}
					final String entryId = String.valueOf(entry.get("id"));
					NitroApplication.instance.getApplicationManager().addSearchSuggestionsCursorRow(cursor,
							entryId, String.valueOf(entry.get("title")), subtitleText, drawableResourceId, propsJson);
				}
			}
			return cursor;
		} else {
			return cursor;
		}
	}

}
