// STAND-IN for the backend's web dialogs and video reporting: the web pages the app's web dialogs load (lcmWeb) and
// the streaming reports of the framework's video player (gatewayVideos). Endpoints (paths as LcmUrlBuilder,
// GatewayVideosService and the stand-in APIConfig make them):
//   GET  /web/limit/config/dialog           access_token, disableHeader: the signed-in user's spending-limit page (HTML)
//   GET  /web/payment/article/dialog        access_token, articleId, businessModel: the article payment page (HTML)
//   POST /v2/api/streaming/report/{ticket}  {date, realm, usageDuration, maxUsageDuration, offline, type, partial}
//   DELETE /gatewayVideos/streaming/report/{ticket}   ends the ticket's report
package stubs.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaArea implements Backend.Area {
    private static final String LIMIT_PAGE = "/web/limit/config/dialog";
    private static final String PAYMENT_PAGE = "/web/payment/article/dialog";
    private static final String REPORT = "/v2/api/streaming/report/";
    private static final String END_REPORT = "/gatewayVideos/streaming/report/";

    /** The reports of each streaming ticket, oldest first; a ticket whose report ended is in endedTickets. */
    private final Map<String, List<JsonObject>> reportsByTicket = new LinkedHashMap<>();
    private final List<String> endedTickets = new ArrayList<>();

    @Override
    public Backend.Response handle(Backend backend, Backend.Request r) {
        if (r.path.equals(LIMIT_PAGE)) { return limitPage(backend, r); }
        if (r.path.equals(PAYMENT_PAGE)) { return r.method.equals("GET") ? paymentPage(backend, r) : notAllowed(); }
        if (r.path.startsWith(REPORT) && r.path.length() > REPORT.length()) {
            return r.method.equals("POST") ? report(StandInServer.decode(r.path.substring(REPORT.length())), r) : notAllowed();
        }
        if (r.path.startsWith(END_REPORT) && r.path.length() > END_REPORT.length()) {
            return r.method.equals("DELETE") ? endReport(StandInServer.decode(r.path.substring(END_REPORT.length()))) : notAllowed();
        }
        return null;
    }

    // ---------------------------------------------------------------- web dialogs

    /** The user of the page's access_token (the web view sends no header), or null. */
    private static Backend.Token pageUser(Backend backend, Backend.Request r) {
        Backend.Token token = backend.token(r.param("access_token"));
        return token != null && token.userId != null ? token : null;
    }

    private Backend.Response limitPage(Backend backend, Backend.Request r) {
        if (!r.method.equals("GET")) { return notAllowed(); }
        Backend.Token user = pageUser(backend, r);
        if (user == null) { return html(401, page("Spending limit", "<p>Please sign in first.</p>", r)); }
        Backend.UserState state = backend.userState(user.userId);
        int cents;
        synchronized (state) { cents = state.monthlyLimitCents; }
        String body = "<p id=\"user\">" + escape(user.userId) + "</p>"
                + "<p id=\"limit\">Monthly limit: " + (cents / 100) + "." + String.format("%02d", cents % 100) + " EUR</p>";
        return html(200, page("Spending limit", body, r));
    }

    private Backend.Response paymentPage(Backend backend, Backend.Request r) {
        Backend.Token user = pageUser(backend, r);
        if (user == null) { return html(401, page("Payment", "<p>Please sign in first.</p>", r)); }
        String articleId = r.param("articleId");
        JsonObject game = null;
        for (JsonElement g : backend.catalogue().getAsJsonArray("games")) {
            if (g.getAsJsonObject().get("id").getAsString().equals(articleId)) { game = g.getAsJsonObject(); }
        }
        if (game == null) { return html(404, page("Payment", "<p>Unknown article.</p>", r)); }
        String body = "<p id=\"user\">" + escape(user.userId) + "</p><p id=\"article\">" + escape(game.get("title").getAsString())
                + "</p><p id=\"price\">" + escape(String.valueOf(game.get("price"))) + "</p>";
        return html(200, page("Payment", body, r));
    }

    // ---------------------------------------------------------------- streaming reports

    private synchronized Backend.Response report(String ticket, Backend.Request r) {
        if (r.body == null) { return Backend.Response.error(400, "report body required"); }
        if (endedTickets.contains(ticket)) { return Backend.Response.error(410, "the report of this ticket has ended"); }
        for (String field : new String[] {"usageDuration", "maxUsageDuration"}) {
            if (!r.body.has(field) || parseInt(r.body.get(field).getAsString()) == null) {
                return Backend.Response.error(400, field + " is required");
            }
        }
        JsonObject record = r.body.deepCopy();
        reportsByTicket.computeIfAbsent(ticket, t -> new ArrayList<>()).add(record);
        JsonObject o = new JsonObject();
        o.addProperty("ticket", ticket);
        o.addProperty("reports", reportsByTicket.get(ticket).size());
        return Backend.Response.ok(o);
    }

    private synchronized Backend.Response endReport(String ticket) {
        if (!reportsByTicket.containsKey(ticket) || endedTickets.contains(ticket)) { return Backend.Response.error(404, "no open report " + ticket); }
        endedTickets.add(ticket);
        JsonObject o = new JsonObject();
        o.addProperty("ticket", ticket);
        o.addProperty("ended", true);
        return Backend.Response.ok(o);
    }

    /** The reports received for a ticket, oldest first (for tests: the server's state). */
    public synchronized JsonArray reportsOf(String ticket) {
        JsonArray out = new JsonArray();
        for (JsonObject o : reportsByTicket.getOrDefault(ticket, new ArrayList<>())) { out.add(o.deepCopy()); }
        return out;
    }

    /** Sets a user's monthly spending limit (for tests: the stand-in has no limit settings page). */
    public static void setMonthlyLimit(String userId, int cents) {
        Backend.UserState state = StandInServer.backend().userState(userId);
        synchronized (state) { state.monthlyLimitCents = cents; }
    }

    /** The running stand-in's media area. */
    public static MediaArea running() {
        Backend b = StandInServer.backend();
        return b == null ? null : b.area(MediaArea.class);
    }

    // ---------------------------------------------------------------- helpers

    private static String page(String title, String body, Backend.Request r) {
        // disableHeader=true: the app shows its own dialog frame, the page leaves out its heading.
        boolean header = !"true".equalsIgnoreCase(r.param("disableHeader"));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + (header ? "<h1>" + title + "</h1>" : "") + body + "</body></html>";
    }

    private static Backend.Response html(int status, String html) {
        return Backend.Response.bytes(status, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static Backend.Response notAllowed() { return Backend.Response.error(405, "method not allowed"); }

    private static Integer parseInt(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
