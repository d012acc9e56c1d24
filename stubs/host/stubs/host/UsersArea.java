// STAND-IN for the sign-in service of the app's backend (lcm, its web login pages, the device limitation API of
// gatewayUserData): the users come from data/users.json (id, username, password, msisdn, name) with one device
// limit for every user; sessions are the Backend's tokens, PINs and registered devices are kept in memory.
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
package stubs.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public final class UsersArea implements Backend.Area {
    /** The parameters of the login request that the login form carries on to its answer. */
    private static final String[] CARRIED = {"redirect", "access_token", "distributionChannel", "lang", "authMode"};

    private JsonObject users;
    private final AtomicInteger trackingSequence = new AtomicInteger(4100);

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
        return null;
    }

    // ---------------------------------------------------------------- users

    private synchronized JsonObject users(Backend backend) throws IOException {
        if (users == null) {
            File f = new File(backend.dataDir(), "users.json");
            users = Backend.gson().fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), JsonObject.class);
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
                "trackingId", String.valueOf(trackingSequence.incrementAndGet()));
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
