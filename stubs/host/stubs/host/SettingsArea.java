// STAND-IN for the backend's settings services: a signed-in user's data and settings, the personalisation
// switch and the newsletter sign-up. Kept per user in memory (fresh with each server start); every answer
// comes from the request and that state. Endpoints (paths as the app's Retrofit services make them):
//   GET  /api/userdata                                   gatewayGames getUserData: the user's data (sendAnalyticsReports, ...)
//   PUT  /api/userdata                                   gatewayGames putUserData: merges the body into it
//   GET|PUT|DELETE /api/settings/{settingName}           gatewayUserData settings by name ({"value": ...})
//   GET|PUT|DELETE /gatewayPersonalization/v2/rest/user/personalisation   ?activate=true|false on PUT
//   POST /gatewayGames/v1/api/newsletter/subscription    the client config's newsletterUrl: {address, consent, ...}
// The popup entries of the app config live in data/structures/config.json (served by the structure service).
package stubs.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class SettingsArea implements Backend.Area {
    private static final String USER_DATA = "/api/userdata";
    private static final String SETTINGS = "/api/settings/";
    private static final String PERSONALISATION = "/gatewayPersonalization/v2/rest/user/personalisation";
    private static final String NEWSLETTER = "/gatewayGames/v1/api/newsletter/subscription";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** Per user: data (PUT /api/userdata), settings by name, personalisation (null: never chosen). */
    private final Map<String, JsonObject> userData = new HashMap<>();
    private final Map<String, Map<String, JsonElement>> settings = new HashMap<>();
    private final Map<String, Boolean> personalisation = new HashMap<>();
    /** Newsletter subscribers by address. */
    private final Map<String, JsonObject> newsletter = new LinkedHashMap<>();

    @Override
    public synchronized Backend.Response handle(Backend backend, Backend.Request r) {
        String p = r.path;
        if (p.equals(USER_DATA)) { return userData(backend, r); }
        if (p.startsWith(SETTINGS) && p.length() > SETTINGS.length()) {
            return setting(backend, r, StandInServer.decode(p.substring(SETTINGS.length())));
        }
        if (p.equals(PERSONALISATION)) { return personalisation(backend, r); }
        if (p.equals(NEWSLETTER)) { return newsletter(backend, r); }
        return null;
    }

    /** The signed-in user of the request, or null (client tokens and missing tokens have none). */
    private static String user(Backend backend, Backend.Request r) {
        Backend.Token t = backend.bearerToken(r);
        return t == null ? null : t.userId;
    }

    private Backend.Response userData(Backend backend, Backend.Request r) {
        String user = user(backend, r);
        if (user == null) { return Backend.Response.error(401, "a signed-in user is required"); }
        JsonObject data = userData.computeIfAbsent(user, u -> new JsonObject());
        switch (r.method) {
            case "GET":
                return Backend.Response.ok(data.deepCopy());
            case "PUT":
                if (r.body == null) { return Backend.Response.error(400, "body required"); }
                for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
                    if (e.getValue().isJsonNull()) { data.remove(e.getKey()); } else { data.add(e.getKey(), e.getValue().deepCopy()); }
                }
                return Backend.Response.ok(data.deepCopy());
            default:
                return Backend.Response.error(405, "method not allowed");
        }
    }

    private Backend.Response setting(Backend backend, Backend.Request r, String name) {
        String user = user(backend, r);
        if (user == null) { return Backend.Response.error(401, "a signed-in user is required"); }
        Map<String, JsonElement> mine = settings.computeIfAbsent(user, u -> new LinkedHashMap<>());
        switch (r.method) {
            case "GET": {
                JsonElement v = mine.get(name);
                if (v == null) { return Backend.Response.error(404, "no setting " + name); }
                return Backend.Response.ok(settingJson(name, v));
            }
            case "PUT": {
                if (r.body == null || !r.body.has("value")) { return Backend.Response.error(400, "body {\"value\": ...} required"); }
                mine.put(name, r.body.get("value").deepCopy());
                return Backend.Response.ok(settingJson(name, mine.get(name)));
            }
            case "DELETE":
                return mine.remove(name) == null ? Backend.Response.error(404, "no setting " + name) : Backend.Response.json(204, new JsonObject());
            default:
                return Backend.Response.error(405, "method not allowed");
        }
    }

    private static JsonObject settingJson(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.add("value", value.deepCopy());
        return o;
    }

    private Backend.Response personalisation(Backend backend, Backend.Request r) {
        String user = user(backend, r);
        if (user == null) { return Backend.Response.error(401, "a signed-in user is required"); }
        switch (r.method) {
            case "GET":
                break;
            case "PUT": {
                String activate = r.param("activate");
                if (!"true".equals(activate) && !"false".equals(activate)) { return Backend.Response.error(400, "activate=true|false required"); }
                personalisation.put(user, Boolean.valueOf(activate));
                break;
            }
            case "DELETE":
                personalisation.remove(user);
                break;
            default:
                return Backend.Response.error(405, "method not allowed");
        }
        JsonObject o = new JsonObject();
        Boolean active = personalisation.get(user);
        o.addProperty("active", active != null && active);
        o.addProperty("chosen", active != null);
        return Backend.Response.ok(o);
    }

    private Backend.Response newsletter(Backend backend, Backend.Request r) {
        if (!r.method.equals("POST")) { return Backend.Response.error(405, "method not allowed"); }
        if (backend.bearerToken(r) == null) { return Backend.Response.error(401, "invalid_token"); }
        String address = r.bodyString("address");
        if (address == null || !EMAIL.matcher(address).matches()) { return Backend.Response.error(400, "a valid address is required"); }
        if (!"yes".equals(r.bodyString("consent"))) { return Backend.Response.error(400, "consent required"); }
        String key = address.toLowerCase(java.util.Locale.ROOT);
        // An address signs up once; asking again is a conflict (the app then says it is registered already).
        if (newsletter.containsKey(key)) { return Backend.Response.error(409, "already registered"); }
        JsonObject entry = r.body.deepCopy();
        entry.addProperty("created", System.currentTimeMillis());
        newsletter.put(key, entry);
        return Backend.Response.json(201, entry.deepCopy());
    }

    // ---------------------------------------------------------------- state for tests

    private static SettingsArea current() {
        Backend b = StandInServer.backend();
        return b == null ? null : b.area(SettingsArea.class);
    }

    /** The value the server keeps for the user's data key (as text), or null. */
    public static String userDataValue(String userId, String key) {
        SettingsArea area = current();
        if (area == null) { return null; }
        synchronized (area) {
            JsonObject data = area.userData.get(userId);
            return data == null || !data.has(key) || data.get(key).isJsonNull() ? null : data.get(key).getAsString();
        }
    }

    /** Whether the user switched personalisation on (null: never chosen or deleted). */
    public static Boolean personalisation(String userId) {
        SettingsArea area = current();
        if (area == null) { return null; }
        synchronized (area) { return area.personalisation.get(userId); }
    }

    /** Whether the address signed up for the newsletter. */
    public static boolean newsletterSubscribed(String address) {
        SettingsArea area = current();
        if (area == null) { return false; }
        synchronized (area) { return area.newsletter.containsKey(address.toLowerCase(java.util.Locale.ROOT)); }
    }
}
