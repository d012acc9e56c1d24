// STAND-IN for the app's backend services: the state and the answers of the stand-in server (StandInServer).
// Catalogue, clients, keys, subscription types (data/catalogue.json), screen structures (data/structures/) and
// translations (data/translations/) are loaded from the data files; tokens and devices are kept in memory.
// Every answer is computed from the request and this state. Endpoints (paths as the app's Retrofit services
// and the stand-in APIConfig make them):
//   POST /police/auth/token                       client_credentials / refresh_token grants
//   GET  /police/appVersionCheck                  identifier, version, osVersion
//   GET  /v2/rest/token                           details of the bearer token, with client_config
//   GET  /gatewayGames/v1/api/device              X-MM-GATEWAY-KEY, ua
//   GET  /i18n/i18next/export/{project}/{platform} lang, X-MM-GATEWAY-KEY
//   GET  /structure/structure/{name}              includeData, offset, limit (name may be "<root>/fragment/<name>")
//   GET  /lcm/subscription/type/purchasable       inclContTypes (repeated), lang
//   GET  /artwork/{gameId}/{kind}.png, /artwork/category/{name}.png   generated solid-colour images
package stubs.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class Backend {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final long TOKEN_LIFETIME_SECONDS = 3600;
    private static final String DEFAULT_LANGUAGE = "en";

    // ---- data (changed after loading only by the operator methods below) ----
    private final File dataDir;
    private final JsonObject catalogue;
    private final Map<String, JsonObject> translations = new HashMap<>();

    // ---- state ----
    private final Map<String, Token> tokensByAccess = new HashMap<>();
    private final Map<String, Token> tokensByRefresh = new HashMap<>();
    private final Map<String, JsonObject> devicesByAgent = new LinkedHashMap<>();
    private final AtomicInteger deviceSequence = new AtomicInteger(7000);

    Backend(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.catalogue = readJson(new File(dataDir, "catalogue.json")).getAsJsonObject();
        loadAreas();
        File[] files = new File(dataDir, "translations").listFiles((d, n) -> n.endsWith(".json"));
        if (files != null) {
            for (File f : files) {
                JsonObject t = readJson(f).getAsJsonObject();
                t.remove("_standIn");
                translations.put(f.getName().substring(0, f.getName().length() - 5), t);
            }
        }
    }

    /** An access token with its refresh token; userId null for a client (anonymous) token. */
    static final class Token {
        final String access;
        final String refresh;
        final String clientId;
        final String userId;
        final long issuedAt;

        Token(String clientId, String userId) {
            this.clientId = clientId;
            this.userId = userId;
            // Signed-in (user) tokens start with "U", client tokens with "C": the app tells them apart so.
            this.access = (userId != null ? "U" : "C") + UUID.randomUUID().toString().replace("-", "");
            this.refresh = "R" + UUID.randomUUID().toString().replace("-", "");
            this.issuedAt = System.currentTimeMillis() / 1000;
        }

        /** Set when the stand-in lets the access token run out early (expireAccessTokens). */
        volatile boolean expired;

        long expiresIn() { return expired ? 0 : Math.max(0, issuedAt + TOKEN_LIFETIME_SECONDS - System.currentTimeMillis() / 1000); }
    }

    /** A parsed request. */
    static final class Request {
        String method;
        String path;
        String origin;
        Map<String, List<String>> query = new LinkedHashMap<>();
        Map<String, String> headers = new HashMap<>();
        JsonObject body;

        String param(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> params(String name) {
            List<String> v = query.get(name);
            return v == null ? new ArrayList<>() : v;
        }

        String header(String name) { return headers.get(name.toLowerCase()); }

        String bodyString(String name) {
            return body != null && body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
        }
    }

    /** An answer: status, body (JSON or bytes) and headers. */
    static final class Response {
        final int status;
        final JsonElement json;
        final byte[] raw;
        final String contentType;
        final Map<String, String> headers = new LinkedHashMap<>();
        /** When above 0 the body is sent at about this rate (a download over a slow line). */
        int bytesPerSecond;

        private Response(int status, JsonElement json, byte[] raw, String contentType) {
            this.status = status;
            this.json = json;
            this.raw = raw;
            this.contentType = contentType;
        }

        static Response json(int status, JsonElement json) { return new Response(status, json, null, "application/json; charset=utf-8"); }

        static Response ok(JsonElement json) { return json(200, json); }

        static Response bytes(byte[] raw, String contentType) { return new Response(200, null, raw, contentType); }

        static Response bytes(int status, byte[] raw, String contentType) { return new Response(status, null, raw, contentType); }

        static Response error(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("error", message);
            return json(status, o);
        }

        byte[] bytes() { return raw != null ? raw : GSON.toJson(json).getBytes(StandardCharsets.UTF_8); }
    }

    Response handle(Request r) throws IOException {
        String p = r.path;
        logRequest(r);
        if (p.equals("/police/auth/token")) { return r.method.equals("POST") ? authToken(r) : notAllowed(); }
        if (p.equals("/police/appVersionCheck")) { return get(r) ? appVersionCheck(r) : notAllowed(); }
        if (p.equals("/v2/rest/token")) { return get(r) ? tokenDetails(r) : notAllowed(); }
        if (p.equals("/gatewayGames/v1/api/device")) { return get(r) ? device(r) : notAllowed(); }
        if (p.startsWith("/i18n/i18next/export/")) { return get(r) ? translation(r, segments(p, "/i18n/i18next/export/")) : notAllowed(); }
        if (p.startsWith("/structure/structure/")) {
            if (!get(r)) { return notAllowed(); }
            Response s = structure(r, StandInServer.decode(p.substring("/structure/structure/".length())));
            if (s != null) { return s; }
            // A structure without a data file may be one an area builds (BrowseArea: category, developer ...).
            for (Area area : areas) {
                Response answer = area.handle(this, r);
                if (answer != null) { return answer; }
            }
            return Response.error(404, "structure not found: " + p.substring("/structure/structure/".length()));
        }
        if (p.equals("/lcm/subscription/type/purchasable")) { return get(r) ? purchasableSubscriptionTypes(r) : notAllowed(); }
        if (p.startsWith("/artwork/")) { return get(r) ? artwork(segments(p, "/artwork/")) : notAllowed(); }
        for (Area area : areas) {
            Response answer = area.handle(this, r);
            if (answer != null) { return answer; }
        }
        return Response.error(404, "no such endpoint: " + r.method + " " + p);
    }

    // ---------------------------------------------------------------- areas

    /** The endpoints of one part of the backend, in a file of its own (stubs.host.<Name>Area); null: not mine. */
    interface Area {
        Response handle(Backend backend, Request r) throws IOException;
    }

    private static final String[] AREA_NAMES = {
        "Browse", "Details", "Users", "Commerce", "Subscriptions", "Search", "Settings", "Analytics", "Media",
    };

    private final List<Area> areas = new ArrayList<>();

    /** The catalogue game as a list entry, or null for an unknown id. */
    JsonObject gameEntry(String gameId, Request r) {
        for (JsonElement g : catalogue.getAsJsonArray("games")) {
            if (g.getAsJsonObject().get("id").getAsString().equals(gameId)) { return gameEntry(g.getAsJsonObject(), r); }
        }
        return null;
    }

    /** The text of a translation key in the request's language (the key itself when there is none). */
    String translate(String key, Request r) {
        JsonElement t = translationsFor(language(r)).get(key);
        return t != null ? t.getAsString() : key;
    }

    private void loadAreas() {
        for (String name : AREA_NAMES) {
            try {
                areas.add((Area) Class.forName("stubs.host." + name + "Area").getDeclaredConstructor().newInstance());
            } catch (ClassNotFoundException absent) {
                // that part of the backend is not written
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The loaded area of that class (tests read its state through it), or null. */
    public <T> T area(Class<T> type) {
        for (Area a : areas) {
            if (type.isInstance(a)) { return type.cast(a); }
        }
        return null;
    }

    private final List<String> requestLog = new ArrayList<>();

    private void logRequest(Request r) {
        Token t = bearer(r);
        synchronized (requestLog) {
            requestLog.add(r.method + " " + r.path + " " + (t == null ? "-" : t.userId != null ? t.userId : "client"));
        }
    }

    /** Every request so far: "METHOD path bearer", bearer the user id, "client" or "-" (none, unknown or expired). */
    public List<String> requests() {
        synchronized (requestLog) { return new ArrayList<>(requestLog); }
    }

    /** What the backend keeps for one signed-in user, shared by the areas. */
    static final class UserState {
        final String userId;
        /** Licences: gameId, articleId, walletArticleId, created. */
        final List<JsonObject> licences = new ArrayList<>();
        /** Subscriptions: id, typeId, credits, state. */
        final List<JsonObject> subscriptions = new ArrayList<>();
        /** Transactions, oldest first: id, kind, articleId / typeId, price, created. */
        final List<JsonObject> transactions = new ArrayList<>();
        /** The monthly spending limit (cents) single purchases keep to; the limit page shows it (MediaArea). */
        int monthlyLimitCents = 5000;

        UserState(String userId) { this.userId = userId; }
    }

    private final Map<String, UserState> userStates = new HashMap<>();

    synchronized UserState userState(String userId) { return userStates.computeIfAbsent(userId, UserState::new); }

    /** The token of the request's bearer, or null when it is absent, unknown or expired. */
    Token bearerToken(Request r) { return bearer(r); }

    JsonObject catalogue() { return catalogue; }

    File dataDir() { return dataDir; }

    static Gson gson() { return GSON; }

    /** The token with that access token, or null when it is unknown or expired. */
    synchronized Token token(String access) {
        Token t = access == null ? null : tokensByAccess.get(access);
        return t != null && t.expiresIn() > 0 ? t : null;
    }

    /** Ends a session: its access and refresh tokens stop working. */
    synchronized void revoke(Token token) {
        tokensByAccess.remove(token.access);
        tokensByRefresh.remove(token.refresh);
    }

    /** The user's access tokens run out now, as after their lifetime; their refresh tokens still work. */
    public synchronized int expireAccessTokens(String userId) {
        int n = 0;
        for (Token t : tokensByAccess.values()) {
            if (userId.equals(t.userId) && !t.expired) { t.expired = true; n++; }
        }
        return n;
    }

    /** The user's refresh tokens are withdrawn: a refresh with them is refused. */
    public synchronized int revokeRefreshTokens(String userId) {
        int before = tokensByRefresh.size();
        tokensByRefresh.values().removeIf(t -> userId.equals(t.userId));
        return before - tokensByRefresh.size();
    }

    /** Issues a new token pair (user token when userId is given) and keeps it. */
    synchronized Token issueToken(String clientId, String userId) {
        Token token = new Token(clientId, userId);
        tokensByAccess.put(token.access, token);
        tokensByRefresh.put(token.refresh, token);
        return token;
    }

    // ---------------------------------------------------------------- operator (tests and the start command)

    /** App config values (customProperties of structure "config") the operator set, by dotted path. */
    private final Map<String, JsonElement> appConfigValues = new LinkedHashMap<>();

    /** Sets one app config value, e.g. "analytics.enabled": the config structure serves it from now on. */
    public synchronized void setAppConfig(String path, JsonElement value) { appConfigValues.put(path, value); }

    /** Releases a new version of an app: older apps are offered it, and those below minVersionCode must update. */
    public synchronized void releaseAppVersion(String identifier, int versionCode, int minVersionCode) {
        for (JsonElement e : catalogue.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (app.get("identifier").getAsString().equals(identifier)) {
                app.addProperty("versionCode", versionCode);
                app.addProperty("minVersionCode", minVersionCode);
                return;
            }
        }
        throw new IllegalArgumentException("unknown app " + identifier);
    }

    /** As above, offered through a link of the given urlType (the catalogue's is "appStore"). */
    public synchronized void releaseAppVersion(String identifier, int versionCode, int minVersionCode, String urlType) {
        releaseAppVersion(identifier, versionCode, minVersionCode);
        for (JsonElement e : catalogue.getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("identifier").getAsString().equals(identifier)) { e.getAsJsonObject().addProperty("urlType", urlType); }
        }
    }

    /** Structures of the data files that the operator made unreadable: each answers a server error. */
    private final java.util.Set<String> unreadableStructures = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Makes a data file's structure (e.g. "config") unreadable, or with false readable again. */
    public void setUnreadable(String structure, boolean unreadable) {
        if (unreadable) { unreadableStructures.add(structure); } else { unreadableStructures.remove(structure); }
    }

    /** Changes (or adds) a text the i18n service serves for a language. */
    public synchronized void setTranslation(String lang, String key, String text) {
        translations.computeIfAbsent(lang, l -> new JsonObject()).addProperty(key, text);
    }

    private synchronized void applyAppConfigValues(JsonObject config) {
        if (!config.has("data")) { return; }
        JsonObject data = config.getAsJsonObject("data");
        if (!data.has("customProperties")) { data.add("customProperties", new JsonObject()); }
        for (Map.Entry<String, JsonElement> v : appConfigValues.entrySet()) {
            JsonObject target = data.getAsJsonObject("customProperties");
            String[] path = v.getKey().split("\\.");
            for (int i = 0; i < path.length - 1; i++) {
                if (!target.has(path[i]) || !target.get(path[i]).isJsonObject()) { target.add(path[i], new JsonObject()); }
                target = target.getAsJsonObject(path[i]);
            }
            target.add(path[path.length - 1], v.getValue().deepCopy());
        }
    }

    // ---------------------------------------------------------------- police

    private synchronized Response authToken(Request r) {
        if (r.body == null) { return Response.error(400, "invalid_request"); }
        String grant = r.bodyString("grant_type");
        String clientId = r.bodyString("client_id");
        if (!isClient(clientId, r.bodyString("client_secret"))) { return Response.error(401, "invalid_client"); }
        Token token;
        if ("client_credentials".equals(grant)) {
            token = new Token(clientId, null);
        } else if ("refresh_token".equals(grant)) {
            Token old = tokensByRefresh.get(r.bodyString("refresh_token"));
            if (old == null || !old.clientId.equals(clientId)) { return Response.error(400, "invalid_grant"); }
            // The refresh token is used up; the old access token stops working.
            tokensByRefresh.remove(old.refresh);
            tokensByAccess.remove(old.access);
            token = new Token(clientId, old.userId);
        } else {
            return Response.error(400, "unsupported_grant_type");
        }
        tokensByAccess.put(token.access, token);
        tokensByRefresh.put(token.refresh, token);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token.access);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", token.expiresIn());
        o.addProperty("refresh_token", token.refresh);
        o.addProperty("scope", token.userId != null ? "user" : "client");
        return Response.ok(o);
    }

    private boolean isClient(String clientId, String secret) {
        for (JsonElement c : catalogue.getAsJsonArray("clients")) {
            JsonObject o = c.getAsJsonObject();
            if (o.get("clientId").getAsString().equals(clientId) && o.get("clientSecret").getAsString().equals(secret)) { return true; }
        }
        return false;
    }

    private Response appVersionCheck(Request r) {
        String identifier = r.param("identifier");
        Integer version = parseInt(r.param("version"));
        if (identifier == null || version == null) { return Response.error(400, "identifier and version are required"); }
        for (JsonElement e : catalogue.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (!app.get("identifier").getAsString().equals(identifier)) { continue; }
            JsonObject o = new JsonObject();
            o.addProperty("identifier", identifier);
            int latest = app.get("versionCode").getAsInt();
            if (version < latest) {
                // Only an older app is told about a newer version; it must update when below the minimum.
                o.addProperty("versionCode", String.valueOf(latest));
                o.addProperty("forceUpdate", version < app.get("minVersionCode").getAsInt());
                o.addProperty("urlType", app.get("urlType").getAsString());
                o.addProperty("url", app.get("url").getAsString());
            }
            return Response.ok(o);
        }
        return Response.error(404, "unknown app " + identifier);
    }

    // ---------------------------------------------------------------- gateway

    private synchronized Token bearer(Request r) {
        String auth = r.header("authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) { return null; }
        Token t = tokensByAccess.get(auth.substring(7).trim());
        return t != null && t.expiresIn() > 0 ? t : null;
    }

    private Response tokenDetails(Request r) {
        Token t = bearer(r);
        if (t == null) { return Response.error(401, "invalid_token"); }
        JsonObject o = new JsonObject();
        o.addProperty("client_id", t.clientId);
        o.addProperty("user_id", t.userId);
        o.addProperty("token_type", t.userId != null ? "user" : "client");
        o.addProperty("expires_in", t.expiresIn());
        JsonObject clientConfig = catalogue.getAsJsonObject("clientConfig").deepCopy();
        // Only languages with translations are offered.
        JsonArray languages = new JsonArray();
        for (JsonElement l : clientConfig.getAsJsonArray("language_codes")) {
            if (translations.containsKey(l.getAsString())) { languages.add(l); }
        }
        clientConfig.add("language_codes", languages);
        o.add("client_config", clientConfig);
        return Response.ok(o);
    }

    private boolean gatewayKeyValid(Request r, String scope) {
        JsonElement key = catalogue.getAsJsonObject("gatewayKeys").get(scope);
        return key != null && key.getAsString().equals(r.header("x-mm-gateway-key"));
    }

    private synchronized Response device(Request r) {
        if (!gatewayKeyValid(r, "gatewayGames")) { return Response.error(401, "invalid gateway key"); }
        String agent = r.param("ua") != null ? r.param("ua") : "unknown";
        // One device per user agent: the same device asking again gets the same id.
        JsonObject device = devicesByAgent.computeIfAbsent(agent, a -> {
            JsonObject d = new JsonObject();
            d.addProperty("id", "D" + deviceSequence.incrementAndGet());
            d.addProperty("userAgent", a);
            d.addProperty("created", System.currentTimeMillis());
            return d;
        });
        return Response.ok(device.deepCopy());
    }

    // ---------------------------------------------------------------- i18n

    private Response translation(Request r, List<String> seg) {
        if (!gatewayKeyValid(r, "i18n")) { return Response.error(401, "invalid gateway key"); }
        if (seg.size() != 2) { return Response.error(404, "expected /{project}/{platform}"); }
        boolean knownProject = false;
        for (JsonElement p : catalogue.getAsJsonArray("i18nProjects")) { knownProject |= p.getAsString().equals(seg.get(0)); }
        if (!knownProject) { return Response.error(404, "unknown project " + seg.get(0)); }
        if (!"android".equals(seg.get(1))) { return Response.error(404, "unknown platform " + seg.get(1)); }
        String lang = r.param("lang") != null ? r.param("lang").toLowerCase(Locale.ROOT) : DEFAULT_LANGUAGE;
        if (!translations.containsKey(lang)) { return Response.error(404, "no translation for " + lang); }
        return Response.ok(translationsFor(lang));
    }

    /** The language's texts laid over the default language's. */
    private JsonObject translationsFor(String lang) {
        JsonObject all = translations.getOrDefault(DEFAULT_LANGUAGE, new JsonObject()).deepCopy();
        JsonObject own = translations.get(lang);
        if (own != null) {
            for (Map.Entry<String, JsonElement> e : own.entrySet()) { all.add(e.getKey(), e.getValue()); }
        }
        return all;
    }

    /** The request's language: lang parameter, else the x-locale header ("de", "de-DE", "de_DE"), else the default. */
    private String language(Request r) {
        String l = r.param("lang") != null ? r.param("lang") : r.header("x-locale");
        if (l == null || l.length() < 2) { return DEFAULT_LANGUAGE; }
        l = l.substring(0, 2).toLowerCase(Locale.ROOT);
        return translations.containsKey(l) ? l : DEFAULT_LANGUAGE;
    }

    // ---------------------------------------------------------------- structure

    /** A structure name split into its root and its fragment ("home/fragment/x": home, x; no fragment: null). */
    static String[] rootAndFragment(String name) {
        int f = name.indexOf("/fragment/");
        return f < 0 ? new String[] {name, null} : new String[] {name.substring(0, f), name.substring(f + "/fragment/".length())};
    }

    /** An lcm consumer error: the app reads statusReasonCode and turns it into its consumer message. */
    static Response consumerError(int status, String statusReasonCode) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("statusReasonCode", statusReasonCode);
        return Response.json(status, o);
    }

    /** The structure of a data file, or null when no data file has that name. */
    private Response structure(Request r, String name) throws IOException {
        String[] parts = rootAndFragment(name);
        String root = parts[0];
        String fragment = parts[1];
        if (!root.matches("[A-Za-z0-9_-]+")) { return Response.error(404, "structure not found: " + name); }
        File file = new File(new File(dataDir, "structures"), root + ".json");
        if (!file.isFile()) { return null; }
        if (unreadableStructures.contains(root)) { return Response.error(500, "structure unreadable: " + name); }
        JsonObject node = readJson(file).getAsJsonObject();
        node.remove("_standIn");
        if (root.equals("config")) { applyAppConfigValues(node); }
        if (fragment != null) {
            node = findByName(node, fragment);
            if (node == null) { return Response.error(404, "fragment not found: " + name); }
        }
        boolean includeData = !"false".equalsIgnoreCase(r.param("includeData"));
        JsonObject translation = translationsFor(language(r));
        return Response.ok(resolve(node, includeData, r, translation));
    }

    /**
     * Fills a structure that an area built as the data files' structures are filled: texts translated for the
     * request's language, image references made absolute, each data.query replaced by its paged entries.
     */
    JsonElement fill(JsonObject node, Request r) {
        boolean includeData = !"false".equalsIgnoreCase(r.param("includeData"));
        return resolve(node, includeData, r, translationsFor(language(r)));
    }

    /** The catalogue's games matching a query (the keys of data.query), in catalogue order. */
    List<JsonObject> matchingGames(JsonObject query) {
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement g : catalogue.getAsJsonArray("games")) {
            JsonObject game = g.getAsJsonObject();
            if (matchesList(game, "categories", query, "category") && matchesList(game, "genres", query, "genre")
                    && matchesValue(game, "developer", query, "developer") && matchesValue(game, "contentType", query, "contentType")
                    && !(query.has("exclude") && game.get("id").getAsString().equals(query.get("exclude").getAsString()))) {
                matches.add(game);
            }
        }
        return matches;
    }

    static JsonObject findByName(JsonObject node, String name) {
        if (node.has("name") && node.get("name").getAsString().equals(name)) { return node; }
        if (node.has("substructure")) {
            for (JsonElement child : node.getAsJsonArray("substructure")) {
                if (child.isJsonObject()) {
                    JsonObject found = findByName(child.getAsJsonObject(), name);
                    if (found != null) { return found; }
                }
            }
        }
        return null;
    }

    /**
     * Fills a structure for the request: "@key" texts translated, "{game:id}" / "{category:name}" image
     * references made absolute, and each data.query replaced by data.entries (the matching games, paged by
     * the request's offset/limit), or dropped when includeData=false.
     */
    private JsonElement resolve(JsonElement e, boolean includeData, Request r, JsonObject translation) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) { out.add(resolve(item, includeData, r, translation)); }
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (m.getKey().equals("query") && m.getValue().isJsonObject()) {
                    if (includeData) { out.add("entries", entries(m.getValue().getAsJsonObject(), r, translation)); }
                    continue;
                }
                out.add(m.getKey(), resolve(m.getValue(), includeData, r, translation));
            }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("@")) {
                JsonElement t = translation.get(s.substring(1));
                return new JsonPrimitive(t != null ? t.getAsString() : s.substring(1));
            }
            if (s.startsWith("{game:") && s.endsWith("}")) { return new JsonPrimitive(r.origin + "/artwork/" + s.substring(6, s.length() - 1) + "/icon.png"); }
            if (s.startsWith("{category:") && s.endsWith("}")) { return new JsonPrimitive(r.origin + "/artwork/category/" + s.substring(10, s.length() - 1) + ".png"); }
        }
        return e.deepCopy();
    }

    /** The catalogue's games matching the query (category, genre, developer, contentType, exclude, searchParam; limit). */
    private JsonArray entries(JsonObject query, Request r, JsonObject translation) {
        List<JsonObject> matches = matchingGames(query);
        matches.removeIf(game -> !SearchArea.matchesText(game, query, r));
        int offset = Math.max(0, parseIntOr(r.param("offset"), 0));
        int limit = parseIntOr(r.param("limit"), query.has("limit") ? query.get("limit").getAsInt() : Integer.MAX_VALUE);
        JsonArray out = new JsonArray();
        for (int i = offset; i < matches.size() && out.size() < limit; i++) { out.add(gameEntry(matches.get(i), r)); }
        return out;
    }

    private static boolean matchesList(JsonObject game, String field, JsonObject query, String key) {
        if (!query.has(key)) { return true; }
        for (JsonElement v : game.getAsJsonArray(field)) {
            if (v.getAsString().equalsIgnoreCase(query.get(key).getAsString())) { return true; }
        }
        return false;
    }

    private static boolean matchesValue(JsonObject game, String field, JsonObject query, String key) {
        return !query.has(key) || game.get(field).getAsString().equalsIgnoreCase(query.get(key).getAsString());
    }

    /** A game as a list entry. */
    private JsonObject gameEntry(JsonObject game, Request r) {
        String id = game.get("id").getAsString();
        String host = r.origin.substring("http:".length());
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", game.get("title").getAsString());
        o.addProperty("subTitle", game.get("developer").getAsString());
        o.addProperty("developerName", game.get("developer").getAsString());
        // the cell sections a list entry shows (ContainerTagUtils.setContentFromMap)
        o.addProperty("sections", "title, developerName");
        o.addProperty("contentType", game.get("contentType").getAsString());
        o.add("genres", game.get("genres").deepCopy());
        o.add("categories", game.get("categories").deepCopy());
        o.add("price", game.get("price").deepCopy());
        o.addProperty("appIdentifier", game.get("packageName").getAsString());
        o.addProperty("packageName", game.get("packageName").getAsString());
        o.addProperty("ageRating", game.get("ageRating").getAsInt());
        o.addProperty("binarySize", game.get("binarySize").getAsLong());
        o.addProperty("releaseDate", game.get("releaseDate").getAsString());
        // "image" is complete; "imageUrl" is scheme-relative, as the cells expect.
        o.addProperty("image", r.origin + "/artwork/" + id + "/icon.png");
        o.addProperty("imageUrl", host + "/artwork/" + id + "/icon.png");
        JsonArray artworks = new JsonArray();
        for (String kind : new String[] {"icon", "banner", "screenshot1", "screenshot2"}) {
            JsonObject a = new JsonObject();
            a.addProperty("type", kind.startsWith("screenshot") ? "SCREENSHOT" : kind.toUpperCase(Locale.ROOT));
            a.addProperty("url", r.origin + "/artwork/" + id + "/" + kind + ".png");
            artworks.add(a);
        }
        o.add("artworks", artworks);
        return o;
    }

    // ---------------------------------------------------------------- lcm

    private Response purchasableSubscriptionTypes(Request r) {
        if (bearer(r) == null) { return Response.error(401, "invalid_token"); }
        List<String> wanted = r.params("inclContTypes");
        String lang = language(r);
        JsonArray out = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("subscriptionTypes")) {
            JsonObject type = e.getAsJsonObject();
            if (!wanted.isEmpty() && !coversAny(type, wanted)) { continue; }
            JsonObject o = type.deepCopy();
            o.addProperty("name", localized(type.getAsJsonObject("name"), lang));
            o.addProperty("description", localized(type.getAsJsonObject("description"), lang));
            o.addProperty("purchasable", true);
            out.add(o);
        }
        return Response.ok(out);
    }

    private static boolean coversAny(JsonObject type, List<String> contentTypes) {
        for (JsonElement c : type.getAsJsonArray("contingents")) {
            for (JsonElement t : c.getAsJsonObject().getAsJsonArray("contentTypes")) {
                if (contentTypes.contains(t.getAsString())) { return true; }
            }
        }
        return false;
    }

    private static String localized(JsonObject texts, String lang) {
        JsonElement t = texts.has(lang) ? texts.get(lang) : texts.get(DEFAULT_LANGUAGE);
        return t != null ? t.getAsString() : "";
    }

    // ---------------------------------------------------------------- artwork

    /** A small PNG in the game's colour (a darker shade for screenshots), or a grey tile per category. */
    private Response artwork(List<String> seg) throws IOException {
        if (seg.size() != 2 || !seg.get(1).endsWith(".png")) { return Response.error(404, "no such artwork"); }
        Color color = null;
        if (seg.get(0).equals("category")) {
            color = new Color(0x60 + Math.abs(seg.get(1).hashCode()) % 0x60, 0x70, 0x80);
        } else {
            for (JsonElement g : catalogue.getAsJsonArray("games")) {
                if (g.getAsJsonObject().get("id").getAsString().equals(seg.get(0))) {
                    color = Color.decode(g.getAsJsonObject().get("color").getAsString());
                }
            }
            if (color != null && seg.get(1).startsWith("screenshot")) { color = color.darker(); }
        }
        if (color == null) { return Response.error(404, "no such artwork"); }
        boolean wide = !seg.get(1).startsWith("icon") && !seg.get(0).equals("category");
        BufferedImage image = new BufferedImage(wide ? 160 : 96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) { image.setRGB(x, y, color.getRGB()); }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Response.bytes(out.toByteArray(), "image/png");
    }

    // ---------------------------------------------------------------- helpers

    private static boolean get(Request r) { return r.method.equals("GET"); }

    private static Response notAllowed() { return Response.error(405, "method not allowed"); }

    private static List<String> segments(String path, String prefix) {
        List<String> out = new ArrayList<>();
        for (String s : path.substring(prefix.length()).split("/")) {
            if (!s.isEmpty()) { out.add(StandInServer.decode(s)); }
        }
        return out;
    }

    private static Integer parseInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static int parseIntOr(String s, int fallback) {
        Integer v = parseInt(s);
        return v == null ? fallback : v;
    }

    private static JsonElement readJson(File f) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }
}
