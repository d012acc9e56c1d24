// STAND-IN for the backend's search: the search history of each signed-in user (gatewayUserData) and the
// text match of the search structures. The structures themselves (data/structures/home_search.json, the results
// screen, and home_sayt.json, search as you type) come through Backend's structure endpoint: a list whose
// data.query has "searchParam" gets the catalogue's games matching the text of that request parameter
// (matchesText). Endpoints (paths as GatewayUserDataService and the stand-in APIConfig make them):
//   POST /gatewayUserData/api/search/history    {"searchQuery": text}: kept for the bearer's user, latest first
//   GET  /gatewayUserData/api/search/history    [searchQuery]: the user's queries (containing searchQuery), a JSON string array
package stubs.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SearchArea implements Backend.Area {
    private static final String HISTORY = "/gatewayUserData/api/search/history";
    /** The wildcard query: every game. */
    private static final String ALL = "*";
    /** How many queries a user's history keeps. */
    private static final int HISTORY_SIZE = 20;

    /** Each user's queries, latest first, without repeats. */
    private final Map<String, List<String>> historyByUser = new HashMap<>();

    @Override
    public Backend.Response handle(Backend backend, Backend.Request r) {
        if (!r.path.equals(HISTORY)) { return null; }
        Backend.Token token = backend.bearerToken(r);
        if (token == null) { return Backend.Response.error(401, "invalid_token"); }
        if (token.userId == null) { return Backend.Response.error(403, "search history needs a signed-in user"); }
        if (r.method.equals("POST")) { return save(token.userId, r); }
        if (r.method.equals("GET")) { return history(token.userId, r.param("searchQuery")); }
        return Backend.Response.error(405, "method not allowed");
    }

    private synchronized Backend.Response save(String userId, Backend.Request r) {
        String query = r.bodyString("searchQuery");
        if (query == null || query.trim().isEmpty()) { return Backend.Response.error(400, "searchQuery is required"); }
        query = query.trim();
        List<String> history = historyByUser.computeIfAbsent(userId, u -> new ArrayList<>());
        // The same query again moves to the front.
        for (int i = history.size() - 1; i >= 0; i--) {
            if (history.get(i).equalsIgnoreCase(query)) { history.remove(i); }
        }
        history.add(0, query);
        while (history.size() > HISTORY_SIZE) { history.remove(history.size() - 1); }
        JsonObject o = new JsonObject();
        o.addProperty("searchQuery", query);
        o.addProperty("position", 0);
        return Backend.Response.json(201, o);
    }

    private synchronized Backend.Response history(String userId, String filter) {
        JsonArray out = new JsonArray();
        for (String q : historyByUser.getOrDefault(userId, new ArrayList<>())) {
            if (filter == null || contains(q, filter.trim())) { out.add(q); }
        }
        return Backend.Response.ok(out);
    }

    /** The user's saved queries, latest first (for tests: the server's state). */
    public synchronized List<String> historyOf(String userId) {
        return new ArrayList<>(historyByUser.getOrDefault(userId, new ArrayList<>()));
    }

    /** The running stand-in's search area. */
    public static SearchArea running() {
        Backend b = StandInServer.backend();
        return b == null ? null : b.area(SearchArea.class);
    }

    /**
     * Whether a game matches the text of the request parameter that the query's "searchParam" names: its title,
     * developer or a genre contains every word of it; "*" or no text matches every game. A query without
     * searchParam is no search and matches.
     */
    static boolean matchesText(JsonObject game, JsonObject query, Backend.Request r) {
        if (!query.has("searchParam")) { return true; }
        String text = r.param(query.get("searchParam").getAsString());
        if (text == null || text.trim().isEmpty() || text.trim().equals(ALL)) { return true; }
        StringBuilder haystack = new StringBuilder(game.get("title").getAsString()).append(' ')
                .append(game.get("developer").getAsString());
        for (JsonElement g : game.getAsJsonArray("genres")) { haystack.append(' ').append(g.getAsString()); }
        for (String word : text.trim().split("\\s+")) {
            if (!contains(haystack.toString(), word)) { return false; }
        }
        return true;
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }
}
