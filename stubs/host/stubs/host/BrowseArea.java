// STAND-IN for the structure service's browse screens: structures built from the catalogue for the request
// (data/browse.json holds the categories and the structures' shapes). Endpoints, for any structure root <root>
// (the app asks for "<root>_<id>", and pages of a list as "<root>_<id>/fragment/<list>"):
//   GET /structure/structure/<root>_category_details  id (category id), offset, limit   the category's games
//   GET /structure/structure/<root>_category          the same (RenderableCategoryActivity)
//   GET /structure/structure/<root>_genre             id (genre name), offset, limit      the genre's games
//   GET /structure/structure/<root>_developer_details articleId (a game of the developer) or developer,
//                                                      offset, limit                      the developer's games
//   GET /structure/structure/<root>_recommendation    articleId, offset, limit            games sharing the
//                                                      article's first genre (else category) that has others
//   GET /structure/structure/<root>_browse            offset, limit                       the catalogue's genres
// Backend.handle asks this area only for structures that have no data file.
package stubs.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class BrowseArea implements Backend.Area {
    private static final String PREFIX = "/structure/structure/";

    private JsonObject data;

    @Override
    public Backend.Response handle(Backend backend, Backend.Request r) throws IOException {
        if (!r.path.startsWith(PREFIX) || !r.method.equals("GET")) { return null; }
        String name = StandInServer.decode(r.path.substring(PREFIX.length()));
        String[] parts = Backend.rootAndFragment(name);
        String root = parts[0];
        String fragment = parts[1];
        JsonObject structures = data(backend).getAsJsonObject("structures");
        String kind = null;
        for (String k : structures.keySet()) {
            if (root.endsWith("_" + k)) { kind = k; }
        }
        // RenderableCategoryActivity asks for "<root>_category" with a category id: the category's screen
        if (root.endsWith("_category")) { kind = "category_details"; }
        if (kind == null) { return null; }

        Map<String, JsonElement> values = new LinkedHashMap<>();
        values.put("$name", new JsonPrimitive(root));
        JsonObject query = new JsonObject();
        switch (kind) {
            case "category_details": {
                JsonObject category = category(backend, r.param("id"));
                if (category == null) { return Backend.Response.error(404, "unknown category " + r.param("id")); }
                values.put("$title", category.get("title"));
                values.put("$category", category.get("name"));
                query.add("category", category.get("name"));
                break;
            }
            case "genre": {
                String genre = r.param("id");
                if (genre == null || genre.isEmpty()) { return Backend.Response.error(400, "id (the genre) is required"); }
                values.put("$title", new JsonPrimitive(genre));
                values.put("$genre", new JsonPrimitive(genre));
                query.addProperty("genre", genre);
                break;
            }
            case "developer_details": {
                String developer = r.param("developer");
                if (developer == null) {
                    JsonObject game = game(backend, r.param("articleId"));
                    if (game == null) { return Backend.Response.error(404, "unknown article " + r.param("articleId")); }
                    developer = game.get("developer").getAsString();
                }
                values.put("$title", new JsonPrimitive(developer));
                values.put("$developer", new JsonPrimitive(developer));
                query.addProperty("developer", developer);
                break;
            }
            case "recommendation": {
                JsonObject game = game(backend, r.param("articleId"));
                if (game == null) { return Backend.Response.error(404, "unknown article " + r.param("articleId")); }
                // the games of the article's first genre that has others, else of its first category that has others
                query.add("exclude", game.get("id"));
                for (String[] field : new String[][] {{"genres", "genre"}, {"categories", "category"}}) {
                    for (JsonElement value : game.getAsJsonArray(field[0])) {
                        if (query.size() > 1) { break; }
                        JsonObject candidate = query.deepCopy();
                        candidate.add(field[1], value);
                        if (!backend.matchingGames(candidate).isEmpty()) { query = candidate; }
                    }
                }
                values.put("$query", query);
                break;
            }
            default: {
                // browse: one tile per genre of the catalogue, each opening that genre's screen
                JsonArray tiles = genreTiles(backend, r);
                values.put("$genres", tiles);
                values.put("$total", new JsonPrimitive(String.valueOf(tiles.size())));
            }
        }
        if (!values.containsKey("$total")) { values.put("$total", new JsonPrimitive(String.valueOf(backend.matchingGames(query).size()))); }

        JsonObject node = substitute(structures.get(kind), values).getAsJsonObject();
        if (fragment != null) {
            node = Backend.findByName(node, fragment);
            if (node == null) { return Backend.Response.error(404, "fragment not found: " + name); }
        }
        if (!"false".equalsIgnoreCase(r.param("includeData")) && node.has("data") && node.getAsJsonObject("data").has("entries")) {
            node.getAsJsonObject("data").add("entries", page(node.getAsJsonObject("data").getAsJsonArray("entries"), r));
        }
        return Backend.Response.ok(backend.fill(node, r));
    }

    private synchronized JsonObject data(Backend backend) throws IOException {
        if (data == null) {
            File file = new File(backend.dataDir(), "browse.json");
            data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return data;
    }

    private JsonObject category(Backend backend, String id) throws IOException {
        for (JsonElement c : data(backend).getAsJsonArray("categories")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(id)) { return c.getAsJsonObject(); }
        }
        return null;
    }

    private static JsonObject game(Backend backend, String id) {
        if (id == null) { return null; }
        for (JsonElement g : backend.catalogue().getAsJsonArray("games")) {
            if (g.getAsJsonObject().get("id").getAsString().equals(id.replace("\"", ""))) { return g.getAsJsonObject(); }
        }
        return null;
    }

    /** The catalogue's genres in order of first appearance, as tiles that open the genre's screen. */
    private static JsonArray genreTiles(Backend backend, Backend.Request r) {
        Set<String> genres = new LinkedHashSet<>();
        for (JsonElement g : backend.catalogue().getAsJsonArray("games")) {
            for (JsonElement genre : g.getAsJsonObject().getAsJsonArray("genres")) { genres.add(genre.getAsString()); }
        }
        JsonArray tiles = new JsonArray();
        for (String genre : genres) {
            JsonObject tile = new JsonObject();
            tile.addProperty("id", genre);
            tile.addProperty("title", genre);
            tile.addProperty("sections", "title");
            tile.addProperty("image", r.origin + "/artwork/category/" + encode(genre.toLowerCase()) + ".png");
            tile.addProperty("clickUrl", "structureref://genre?id=" + encode(genre) + "&title=" + encode(genre));
            tiles.add(tile);
        }
        return tiles;
    }

    /** The request's page (offset, limit) of entries that the structure lists itself. */
    private static JsonArray page(JsonArray all, Backend.Request r) {
        int offset = Math.max(0, intParam(r, "offset", 0));
        int limit = intParam(r, "limit", Integer.MAX_VALUE);
        JsonArray out = new JsonArray();
        for (int i = offset; i < all.size() && out.size() < limit; i++) { out.add(all.get(i)); }
        return out;
    }

    private static int intParam(Backend.Request r, String name, int fallback) {
        try {
            return r.param(name) == null ? fallback : Integer.parseInt(r.param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A copy of the structure with each "$..." string replaced by its value. */
    private static JsonElement substitute(JsonElement e, Map<String, JsonElement> values) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) { out.add(substitute(item, values)); }
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) { out.add(m.getKey(), substitute(m.getValue(), values)); }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && values.containsKey(e.getAsString())) {
            return values.get(e.getAsString()).deepCopy();
        }
        return e.deepCopy();
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
