/*
 * Query map holding the search text under "q", with offset 0 and limit 25.
 */
package com.quaravex.nitro.db.contentprovider;

import java.util.HashMap;

public final class SearchQueryParams extends HashMap<String, String> {

	public SearchQueryParams(String query) {
		super();
		put("q", query);
		put("offset", "0");
		put("limit", "25");
	}

}
