// STAND-IN for the sign-in service of the app's backend (lcm, its web login pages, the device limitation API of
// gatewayUserData): the users come from data/users.json (id, username, password, msisdn, name, trackingId: the
// portal tracking id the web login answers, 1 on portal, 2 off portal, devices: those already registered) with one
// device limit for every user; sessions are the Backend's tokens, PINs and registered devices are kept in memory.
// Endpoints (paths as LcmService, GatewayUserDataService, LcmUrlBuilder and the stand-in APIConfig make them):
//   GET  /web/auth/dialog                        the login page: a form (username, password) carrying the request's
//                                                parameters (redirect, access_token, ...) on
//   POST /web/auth/dialog                        form username, password, redirect, access_token: redirects (302) to
//                                                redirect?status=success&userToken=..&refreshToken=..&trackingId=..
//                                                for a known user, to redirect?status=error&errorCode=USER_NOT_RECOGNIZED
//                                                for a wrong one; cancel=1 redirects with status=cancelled
//   GET  /web/auth/logout                        redirectUrl: the bearer's session ends, redirect with status=success
//   GET  /lcm/user/autologin/{accessToken}       distributionChannel: a user token renews the session (new pair);
//                                                a client token has no line behind it: 403 USER_NOT_RECOGNIZED
//   POST /lcm/user/sendPin/{msisdn}              a known user's number gets a PIN by "SMS" (lastPin, printed) and the answer
//                                                {token}: the generic token that validatePin takes with the PIN
//   GET  /lcm/user/validatePin/{pin}/token/{t}   the right PIN signs the user in ({userAccessToken: {accessToken,
//                                                refreshToken}}); a wrong one: 403 PIN_NOT_VALID, after 3 the token ends
//   GET  /lcm/user/info, /lcm/user/data          the signed-in user (id, username, name, msisdn, passcode state)
//   PUT  /device-limitation-api-v1/api/deviceregistration/{uuid}   {distributionChannel, deviceId}: registers the
//                                                signed-in user's device; past the device limit 403 DEVICE_LIMIT_REACHED
//   GET  /device-limitation-api-v1/api/deviceregistration          the user's devices (installationUuid, deviceId,
//                                                distributionChannel, displayName, registered)
//   DELETE /device-limitation-api-v1/api/deviceregistration/{uuid} frees the device's slot
package stubs.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class UsersArea implements Backend.Area {
    /** The parameters of the login request that the login form carries on to its answer. */
    private static final String[] CARRIED = {"redirect", "access_token", "distributionChannel", "lang", "authMode"};

    private static final String DEVICES = "/device-limitation-api-v1/api/deviceregistration";
    private static final int PIN_TRIES = 3;

    private JsonObject users;
    /** PINs sent, by generic token: msisdn, pin, tries left. */
    private final Map<String, String[]> pins = new HashMap<>();
    private final Map<String, String> lastPinByMsisdn = new HashMap<>();
    /** Registered devices per user id, by installation uuid. */
    private final Map<String, Map<String, JsonObject>> devices = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    @Override
    public Backend.Response handle(Backend backend, Backend.Request r) throws IOException {
        String p = r.path;
        if (p.equals("/web/auth/dialog")) {
            if (r.method.equals("GET")) { return loginPage(r); }
            if (r.method.equals("POST")) { return login(backend, r); }
            return Backend.Response.error(405, "method not allowed");
        }
        if (p.equals("/web/auth/logout")) { return get(r) ? webLogout(backend, r) : notAllowed(); }
        if (p.startsWith("/lcm/user/autologin/")) {
            return get(r) ? autologin(backend, StandInServer.decode(p.substring("/lcm/user/autologin/".length()))) : notAllowed();
        }
        if (p.startsWith("/lcm/user/sendPin/")) {
            return r.method.equals("POST") ? sendPin(backend, r, StandInServer.decode(p.substring("/lcm/user/sendPin/".length()).replace("+", "%2B"))) : notAllowed();
        }
        if (p.startsWith("/lcm/user/validatePin/")) {
            String[] seg = p.substring("/lcm/user/validatePin/".length()).split("/");
            if (seg.length != 3 || !seg[1].equals("token")) { return Backend.Response.error(404, "expected validatePin/{pin}/token/{token}"); }
            return get(r) ? validatePin(backend, r, StandInServer.decode(seg[0]), StandInServer.decode(seg[2])) : notAllowed();
        }
        if (p.equals("/lcm/user/info") || p.equals("/lcm/user/data")) { return get(r) ? userInfo(backend, r) : notAllowed(); }
        if (p.equals(DEVICES)) { return get(r) ? deviceList(backend, r) : notAllowed(); }
        if (p.startsWith(DEVICES + "/")) {
            String uuid = StandInServer.decode(p.substring(DEVICES.length() + 1));
            if (r.method.equals("PUT")) { return registerDevice(backend, r, uuid); }
            if (r.method.equals("DELETE")) { return deleteDevice(backend, r, uuid); }
            return notAllowed();
        }
        return null;
    }

    // ---------------------------------------------------------------- users

    private synchronized JsonObject users(Backend backend) throws IOException {
        if (users == null) {
            File f = new File(backend.dataDir(), "users.json");
            users = Backend.gson().fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), JsonObject.class);
            for (JsonElement e : users.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (!u.has("devices")) { continue; }
                for (JsonElement d : u.getAsJsonArray("devices")) {
                    JsonObject o = d.getAsJsonObject();
                    registerDevice(u.get("id").getAsString(), o.get("installationUuid").getAsString(),
                            o.get("distributionChannel").getAsString(), o.get("displayName").getAsString());
                }
            }
        }
        return users;
    }

    /** The user with that username (any case) or msisdn, or null. */
    JsonObject user(Backend backend, String name) throws IOException {
        if (name == null) { return null; }
        for (JsonElement e : users(backend).getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("username").getAsString().equalsIgnoreCase(name.trim()) || u.get("msisdn").getAsString().equals(name.trim())) { return u; }
        }
        return null;
    }

    JsonObject userById(Backend backend, String id) throws IOException {
        for (JsonElement e : users(backend).getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) { return e.getAsJsonObject(); }
        }
        return null;
    }

    // ---------------------------------------------------------------- web login

    private Backend.Response loginPage(Backend.Request r) {
        if (r.param("redirect") == null) { return Backend.Response.error(400, "redirect is required"); }
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Sign in</title></head><body>\n")
                .append("<h1>Sign in</h1>\n<form method=\"post\" action=\"/web/auth/dialog\">\n");
        for (String name : CARRIED) {
            if (r.param(name) != null) {
                html.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(escape(r.param(name))).append("\">\n");
            }
        }
        html.append("<label>User name or phone number <input type=\"text\" name=\"username\"></label>\n")
                .append("<label>Password <input type=\"password\" name=\"password\"></label>\n")
                .append("<button type=\"submit\">Sign in</button>\n")
                .append("<button type=\"submit\" name=\"cancel\" value=\"1\">Cancel</button>\n")
                .append("</form>\n</body></html>\n");
        return Backend.Response.bytes(html.toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private Backend.Response login(Backend backend, Backend.Request r) throws IOException {
        String redirect = r.param("redirect");
        if (redirect == null) { return Backend.Response.error(400, "redirect is required"); }
        if (r.param("cancel") != null) { return redirect(redirect, "status", "cancelled"); }
        // The page is opened with the app's (client) token: the session is issued to that client.
        Backend.Token client = backend.token(r.param("access_token"));
        if (client == null) { return redirect(redirect, "status", "error", "errorCode", "token_not_valid"); }
        JsonObject user = user(backend, r.param("username"));
        if (user == null || !user.get("password").getAsString().equals(r.param("password"))) {
            return redirect(redirect, "status", "error", "errorCode", "USER_NOT_RECOGNIZED");
        }
        Backend.Token token = backend.issueToken(client.clientId, user.get("id").getAsString());
        return redirect(redirect, "status", "success", "userToken", token.access, "refreshToken", token.refresh,
                "trackingId", user.get("trackingId").getAsString());
    }

    private Backend.Response webLogout(Backend backend, Backend.Request r) {
        String redirect = r.param("redirectUrl");
        if (redirect == null) { return Backend.Response.error(400, "redirectUrl is required"); }
        Backend.Token t = backend.bearerToken(r);
        if (t == null && r.param("access_token") != null) { t = backend.token(r.param("access_token")); }
        if (t != null) { backend.revoke(t); }
        return redirect(redirect, "status", "success");
    }

    private Backend.Response autologin(Backend backend, String accessToken) {
        Backend.Token t = backend.token(accessToken);
        if (t == null) { return errorCode(401, "token_not_valid"); }
        // The stand-in has no operator network: only a signed-in session is recognised again.
        if (t.userId == null) { return errorCode(403, "USER_NOT_RECOGNIZED"); }
        backend.revoke(t);
        Backend.Token renewed = backend.issueToken(t.clientId, t.userId);
        JsonObject o = new JsonObject();
        o.addProperty("userToken", renewed.access);
        o.addProperty("refreshToken", renewed.refresh);
        return Backend.Response.ok(o);
    }

    // ---------------------------------------------------------------- PIN

    private synchronized Backend.Response sendPin(Backend backend, Backend.Request r, String msisdn) throws IOException {
        if (backend.bearerToken(r) == null) { return errorCode(401, "token_not_valid"); }
        JsonObject user = user(backend, msisdn);
        if (user == null) { return errorCode(404, "USER_NOT_RECOGNIZED"); }
        String pin = String.format("%04d", random.nextInt(10000));
        String token = "G" + UUID.randomUUID().toString().replace("-", "");
        pins.put(token, new String[] {user.get("msisdn").getAsString(), pin, String.valueOf(PIN_TRIES)});
        lastPinByMsisdn.put(user.get("msisdn").getAsString(), pin);
        System.out.println("[stand-in] SMS to " + user.get("msisdn").getAsString() + ": your PIN is " + pin);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return Backend.Response.ok(o);
    }

    private synchronized Backend.Response validatePin(Backend backend, Backend.Request r, String pin, String genericToken) throws IOException {
        Backend.Token client = backend.bearerToken(r);
        if (client == null) { return errorCode(401, "token_not_valid"); }
        String[] sent = pins.get(genericToken);
        if (sent == null) { return errorCode(404, "token_not_valid"); }
        if (!sent[1].equals(pin)) {
            int left = Integer.parseInt(sent[2]) - 1;
            if (left <= 0) { pins.remove(genericToken); } else { sent[2] = String.valueOf(left); }
            return errorCode(403, "PIN_NOT_VALID");
        }
        pins.remove(genericToken);
        Backend.Token token = backend.issueToken(client.clientId, user(backend, sent[0]).get("id").getAsString());
        JsonObject pair = new JsonObject();
        pair.addProperty("accessToken", token.access);
        pair.addProperty("refreshToken", token.refresh);
        JsonObject o = new JsonObject();
        o.add("userAccessToken", pair);
        return Backend.Response.ok(o);
    }

    /** The last PIN sent to that number (what its SMS said), or null. */
    public synchronized String lastPin(String msisdn) {
        return lastPinByMsisdn.get(msisdn);
    }

    private Backend.Response userInfo(Backend backend, Backend.Request r) throws IOException {
        Backend.Token t = backend.bearerToken(r);
        if (t == null) { return errorCode(401, "token_not_valid"); }
        if (t.userId == null) { return errorCode(403, "USER_NOT_SIGNED_IN"); }
        JsonObject user = userById(backend, t.userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", t.userId);
        o.addProperty("username", user.get("username").getAsString());
        o.addProperty("name", user.get("name").getAsString());
        o.addProperty("msisdn", user.get("msisdn").getAsString());
        o.addProperty("passcodeEnabled", false);
        o.addProperty("passcodeVerified", false);
        return Backend.Response.ok(o);
    }

    // ---------------------------------------------------------------- devices

    private Map<String, JsonObject> devicesOf(String userId) {
        return devices.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    private synchronized Backend.Response registerDevice(Backend backend, Backend.Request r, String uuid) throws IOException {
        Backend.Token t = backend.bearerToken(r);
        if (t == null) { return errorCode(401, "token_not_valid"); }
        if (t.userId == null) { return errorCode(403, "USER_NOT_SIGNED_IN"); }
        Map<String, JsonObject> mine = devicesOf(t.userId);
        if (!mine.containsKey(uuid) && mine.size() >= users(backend).get("deviceLimit").getAsInt()) {
            return errorCode(403, "DEVICE_LIMIT_REACHED");
        }
        String channel = r.bodyString("distributionChannel") != null ? r.bodyString("distributionChannel") : "APP";
        JsonObject device = registered(uuid, r.bodyString("deviceId"), channel, "Android phone (" + android(r) + ")");
        mine.put(uuid, device);
        return Backend.Response.ok(device.deepCopy());
    }

    /** Registers a device for the user, as another phone or browser of theirs would have done (users.json devices). */
    private synchronized void registerDevice(String userId, String uuid, String distributionChannel, String displayName) {
        devicesOf(userId).put(uuid, registered(uuid, null, distributionChannel, displayName));
    }

    /** The installation uuids of the user's registered devices. */
    public synchronized List<String> devices(String userId) {
        return new ArrayList<>(devicesOf(userId).keySet());
    }

    private JsonObject registered(String uuid, String deviceId, String channel, String displayName) {
        JsonObject d = new JsonObject();
        d.addProperty("installationUuid", uuid);
        d.addProperty("deviceId", deviceId != null && deviceId.matches("\\d+") ? deviceId
                : String.valueOf(Math.abs(uuid.hashCode()) % 100000));
        d.addProperty("distributionChannel", channel);
        d.addProperty("displayName", displayName);
        d.addProperty("registered", System.currentTimeMillis());
        return d;
    }

    private static String android(Backend.Request r) {
        String agent = r.header("x-mm-useragent");
        return agent != null ? agent : "app";
    }

    private synchronized Backend.Response deviceList(Backend backend, Backend.Request r) {
        Backend.Token t = backend.bearerToken(r);
        if (t == null) { return errorCode(401, "token_not_valid"); }
        if (t.userId == null) { return errorCode(403, "USER_NOT_SIGNED_IN"); }
        com.google.gson.JsonArray out = new com.google.gson.JsonArray();
        for (JsonObject d : devicesOf(t.userId).values()) { out.add(d.deepCopy()); }
        return Backend.Response.ok(out);
    }

    private synchronized Backend.Response deleteDevice(Backend backend, Backend.Request r, String uuid) {
        Backend.Token t = backend.bearerToken(r);
        if (t == null) { return errorCode(401, "token_not_valid"); }
        if (t.userId == null) { return errorCode(403, "USER_NOT_SIGNED_IN"); }
        if (devicesOf(t.userId).remove(uuid) == null) { return errorCode(404, "DEVICE_NOT_FOUND"); }
        JsonObject o = new JsonObject();
        o.addProperty("installationUuid", uuid);
        o.addProperty("deleted", true);
        return Backend.Response.ok(o);
    }

    // ---------------------------------------------------------------- helpers

    private static Backend.Response redirect(String target, String... params) {
        StringBuilder url = new StringBuilder(target);
        char sep = target.contains("?") ? '&' : '?';
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.append(sep).append(params[i]).append('=').append(encode(params[i + 1]));
            sep = '&';
        }
        JsonObject o = new JsonObject();
        o.addProperty("location", url.toString());
        Backend.Response response = Backend.Response.json(302, o);
        response.headers.put("Location", url.toString());
        return response;
    }

    static Backend.Response errorCode(int status, String code) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("errorCode", code);
        return Backend.Response.json(status, o);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static boolean get(Backend.Request r) { return r.method.equals("GET"); }

    private static Backend.Response notAllowed() { return Backend.Response.error(405, "method not allowed"); }
}
