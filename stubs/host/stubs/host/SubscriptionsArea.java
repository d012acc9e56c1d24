// STAND-IN for the lcm subscription endpoints and the user's wallet / purchase-history structures of the backend
// (part of stubs.host.Backend, loaded as an area). State: Backend.userState(userId).subscriptions (entries
// {id, typeId, credits, state} and the fields below), .licences and .transactions; subscription types from the
// catalogue. Every answer needs a signed-in user's bearer token. Endpoints:
//   GET    /lcm/subscription                                   inclContTypes (repeated), inclCancelled, lang
//   POST   /lcm/payment/subscription                           {subscriptionTypeId}: subscribe (payment_platform api)
//   DELETE /lcm/subscription/{id}                              immediately, requestChannel: cancel
//   PUT    /lcm/subscription/{id}/revert/cancellation          requestChannel: take the cancellation back
//   POST   /lcm/subscription/{id}/upgrade                      {subscriptionTypeId}: move to another type
//   POST   /lcm/payment/subscription/refund/{id}               cancelSubscription, inclAllTransactions
//   POST   /lcm/subscription/verify                            {subscriptionTypeId, orderId, purchaseToken}: a Play
//                                                              purchase, accepted only when the Play ledger has it
//   GET    /structure/structure/{root}_my_wallet[/fragment/..] the user's games (licences), offset/limit
//   GET    /structure/structure/{root}_purchase_history        the user's transactions, newest first
package stubs.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

final class SubscriptionsArea implements Backend.Area {
    static final String STATE_ACTIVE = "ACTIVE";
    static final String STATE_CANCELED = "CANCELED";
    static final String STATE_REFUNDED = "REFUNDED";

    private static final AtomicInteger SEQUENCE = new AtomicInteger(880000);

    /** Play orders the stand-in Play service knows as paid: orderId -> purchaseToken. Only tests add to it. */
    private static final Map<String, String> PLAY_LEDGER = new HashMap<>();

    /** Test code only: the Play service has a paid order (there is no Play service here). */
    static synchronized void playOrderPaid(String orderId, String purchaseToken) { PLAY_LEDGER.put(orderId, purchaseToken); }

    @Override
    public Backend.Response handle(Backend backend, Backend.Request r) {
        String p = r.path;
        if (p.startsWith("/structure/structure/")) { return structure(backend, r, StandInServer.decode(p.substring("/structure/structure/".length()))); }
        if (!p.startsWith("/lcm/subscription") && !p.startsWith("/lcm/payment/subscription")) { return null; }
        if (p.equals("/lcm/subscription/type/purchasable") || p.startsWith("/lcm/subscription/consumption")
                || p.startsWith("/lcm/payment/subscription/consumption")) {
            return null;
        }
        Backend.Token token = backend.bearerToken(r);
        if (token == null || token.userId == null) { return Backend.Response.error(401, "invalid_token"); }
        Backend.UserState user = backend.userState(token.userId);
        List<String> seg = segments(p);
        synchronized (user) {
            if (p.equals("/lcm/subscription")) { return r.method.equals("GET") ? list(backend, r, user) : notAllowed(); }
            if (p.equals("/lcm/payment/subscription")) { return r.method.equals("POST") ? subscribe(backend, r, user) : notAllowed(); }
            if (p.equals("/lcm/subscription/verify")) { return r.method.equals("POST") ? verify(backend, r, user) : notAllowed(); }
            // segments after /lcm/: payment/subscription/refund/{id}, subscription/{id}[/revert/cancellation | /upgrade]
            if (p.startsWith("/lcm/payment/subscription/refund/") && seg.size() == 4) {
                return r.method.equals("POST") ? refund(backend, r, user, seg.get(3)) : notAllowed();
            }
            if (seg.get(0).equals("subscription") && seg.size() == 2) { return r.method.equals("DELETE") ? cancel(backend, r, user, seg.get(1)) : notAllowed(); }
            if (seg.get(0).equals("subscription") && seg.size() == 4 && seg.get(2).equals("revert") && seg.get(3).equals("cancellation")) {
                return r.method.equals("PUT") ? revert(backend, user, seg.get(1)) : notAllowed();
            }
            if (seg.get(0).equals("subscription") && seg.size() == 3 && seg.get(2).equals("upgrade")) {
                return r.method.equals("POST") ? upgrade(backend, r, user, seg.get(1)) : notAllowed();
            }
        }
        return Backend.Response.error(404, "no such endpoint: " + r.method + " " + p);
    }

    // ---------------------------------------------------------------- subscriptions

    private Backend.Response list(Backend backend, Backend.Request r, Backend.UserState user) {
        boolean inclCancelled = "true".equalsIgnoreCase(r.param("inclCancelled"));
        List<String> contentTypes = r.params("inclContTypes");
        String lang = lang(r);
        JsonArray out = new JsonArray();
        for (JsonObject s : user.subscriptions) {
            String state = s.get("state").getAsString();
            if (STATE_REFUNDED.equals(state) || (STATE_CANCELED.equals(state) && !inclCancelled)) { continue; }
            JsonObject type = type(backend, s.get("typeId").getAsString());
            if (type == null || (!contentTypes.isEmpty() && !covers(type, contentTypes))) { continue; }
            out.add(view(s, type, lang));
        }
        return Backend.Response.ok(out);
    }

    private Backend.Response subscribe(Backend backend, Backend.Request r, Backend.UserState user) {
        String typeId = r.bodyString("subscriptionTypeId");
        JsonObject type = typeId == null ? null : type(backend, typeId);
        if (type == null) { return Backend.consumerError(404, "SUBSCRIPTION_TYPE_NOT_FOUND"); }
        if (!"api".equals(paymentPlatform(type))) { return Backend.consumerError(400, "PAYMENT_PLATFORM_NOT_SUPPORTED"); }
        if (findActiveOfType(user, typeId) != null) { return Backend.consumerError(409, "SUBSCRIPTION_ALREADY_EXISTS"); }
        JsonObject s = newSubscription(user, type, "api");
        return Backend.Response.ok(view(s, type, lang(r)));
    }

    /** A Play (in-app) subscription: only an order the Play ledger knows as paid, with its purchase token. */
    private Backend.Response verify(Backend backend, Backend.Request r, Backend.UserState user) {
        String typeId = r.bodyString("subscriptionTypeId");
        String orderId = r.bodyString("orderId");
        String purchaseToken = r.bodyString("purchaseToken");
        JsonObject type = typeId == null ? null : type(backend, typeId);
        if (type == null) { return Backend.consumerError(404, "SUBSCRIPTION_TYPE_NOT_FOUND"); }
        synchronized (SubscriptionsArea.class) {
            if (orderId == null || purchaseToken == null || !purchaseToken.equals(PLAY_LEDGER.get(orderId))) {
                return Backend.consumerError(402, "PAYMENT_NOT_VERIFIED");
            }
        }
        for (JsonObject s : user.subscriptions) {
            if (orderId.equals(stringOf(s, "orderId"))) { return Backend.Response.ok(view(s, type, lang(r))); }
        }
        JsonObject s = newSubscription(user, type, "in_app");
        s.addProperty("orderId", orderId);
        return Backend.Response.ok(view(s, type, lang(r)));
    }

    /** Cancels at the end of the paid period (tagged for cancellation), or at once with immediately=true. */
    private Backend.Response cancel(Backend backend, Backend.Request r, Backend.UserState user, String id) {
        JsonObject s = find(user, id);
        if (s == null || !STATE_ACTIVE.equals(s.get("state").getAsString())) { return Backend.consumerError(404, "SUBSCRIPTION_NOT_FOUND"); }
        if ("true".equalsIgnoreCase(r.param("immediately"))) {
            s.addProperty("state", STATE_CANCELED);
            s.addProperty("endDate", format(new Date()));
        }
        s.addProperty("taggedForCancellation", true);
        s.addProperty("cancelChannel", r.param("requestChannel"));
        return Backend.Response.ok(view(s, type(backend, s.get("typeId").getAsString()), DEFAULT_LANG));
    }

    private Backend.Response revert(Backend backend, Backend.UserState user, String id) {
        JsonObject s = find(user, id);
        if (s == null || !STATE_ACTIVE.equals(s.get("state").getAsString())) { return Backend.consumerError(404, "SUBSCRIPTION_NOT_FOUND"); }
        if (!bool(s, "taggedForCancellation")) { return Backend.consumerError(409, "SUBSCRIPTION_NOT_CANCELLED"); }
        s.addProperty("taggedForCancellation", false);
        s.remove("cancelChannel");
        return Backend.Response.ok(view(s, type(backend, s.get("typeId").getAsString()), DEFAULT_LANG));
    }

    /** Moves an active subscription to another type; the new type's credits apply from now on. */
    private Backend.Response upgrade(Backend backend, Backend.Request r, Backend.UserState user, String id) {
        JsonObject s = find(user, id);
        if (s == null || !STATE_ACTIVE.equals(s.get("state").getAsString())) { return Backend.consumerError(404, "SUBSCRIPTION_NOT_FOUND"); }
        String typeId = r.bodyString("subscriptionTypeId");
        JsonObject type = typeId == null ? null : type(backend, typeId);
        if (type == null) { return Backend.consumerError(404, "SUBSCRIPTION_TYPE_NOT_FOUND"); }
        if (typeId.equals(s.get("typeId").getAsString())) { return Backend.consumerError(409, "SAME_SUBSCRIPTION_TYPE"); }
        s.addProperty("typeId", typeId);
        s.addProperty("credits", credits(type));
        s.addProperty("taggedForCancellation", false);
        addTransaction(user, "UPGRADE", s, type);
        return Backend.Response.ok(view(s, type, lang(r)));
    }

    /** Pays the subscription's charge back and ends it. */
    private Backend.Response refund(Backend backend, Backend.Request r, Backend.UserState user, String id) {
        JsonObject s = find(user, id);
        if (s == null || !STATE_ACTIVE.equals(s.get("state").getAsString())) { return Backend.consumerError(404, "SUBSCRIPTION_NOT_FOUND"); }
        JsonObject type = type(backend, s.get("typeId").getAsString());
        if ("false".equalsIgnoreCase(r.param("cancelSubscription"))) { return Backend.consumerError(400, "REFUND_NEEDS_CANCELLATION"); }
        s.addProperty("state", STATE_REFUNDED);
        s.addProperty("endDate", format(new Date()));
        JsonObject t = addTransaction(user, "REFUND", s, type);
        JsonObject price = t.getAsJsonObject("price");
        price.addProperty("amount", "-" + price.get("amount").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("subscriptionId", id);
        o.addProperty("refunded", true);
        o.add("transaction", t.deepCopy());
        return Backend.Response.ok(o);
    }

    private JsonObject newSubscription(Backend.UserState user, JsonObject type, String platform) {
        Date now = new Date();
        JsonObject s = new JsonObject();
        s.addProperty("id", String.valueOf(SEQUENCE.incrementAndGet()));
        s.addProperty("typeId", type.get("id").getAsString());
        s.addProperty("credits", credits(type));
        s.addProperty("state", STATE_ACTIVE);
        s.addProperty("created", format(now));
        s.addProperty("periodEnd", format(periodEnd(type, now)));
        s.addProperty("taggedForCancellation", false);
        s.addProperty("paymentPlatform", platform);
        user.subscriptions.add(s);
        addTransaction(user, "SUBSCRIPTION", s, type);
        return s;
    }

    /** The subscription as lcm answers it, with its type (inclSubscriptionType=true). */
    private static JsonObject view(JsonObject s, JsonObject type, String lang) {
        String state = s.get("state").getAsString();
        boolean active = STATE_ACTIVE.equals(state);
        boolean tagged = bool(s, "taggedForCancellation");
        JsonObject o = new JsonObject();
        o.addProperty("id", s.get("id").getAsString());
        o.addProperty("typeId", s.get("typeId").getAsString());
        o.addProperty("subscriptionTypeId", s.get("typeId").getAsString());
        o.addProperty("name", localized(type.getAsJsonObject("name"), lang));
        o.addProperty("state", state);
        o.addProperty("active", active);
        o.addProperty("canceled", !active);
        o.addProperty("taggedForCancellation", tagged);
        if (tagged && active) { o.addProperty("subState", "TAGGED_FOR_CANCEL"); }
        // entries made elsewhere (a redeemed voucher) may lack the period, the date or the platform
        Date created = s.has("created") ? dateOf(s.get("created")) : new Date();
        o.addProperty("created", format(created));
        // Ends with its period once cancelled; an ended one carries the day it ended.
        if (tagged || !active) {
            o.addProperty("endDate", s.has("endDate") ? s.get("endDate").getAsString()
                    : s.has("periodEnd") ? s.get("periodEnd").getAsString() : format(periodEnd(type, created)));
        }
        o.add("price", priceOf(type));
        o.addProperty("payment_platform", s.has("paymentPlatform") ? s.get("paymentPlatform").getAsString() : "api");
        JsonArray contingents = new JsonArray();
        for (JsonElement c : type.getAsJsonArray("contingents")) {
            JsonObject contingent = c.getAsJsonObject().deepCopy();
            // the credits left, not the type's allowance (-1: no limit)
            contingent.addProperty("amount", s.get("credits").getAsInt());
            contingents.add(contingent);
        }
        o.add("contingents", contingents);
        JsonObject t = type.deepCopy();
        t.addProperty("name", localized(type.getAsJsonObject("name"), lang));
        t.addProperty("description", localized(type.getAsJsonObject("description"), lang));
        o.add("subscriptionType", t);
        return o;
    }

    // ---------------------------------------------------------------- structures

    /** The wallet and purchase-history structures of the signed-in user; null for every other structure. */
    private Backend.Response structure(Backend backend, Backend.Request r, String name) {
        String root = name;
        int f = name.indexOf("/fragment/");
        if (f >= 0) { root = name.substring(0, f); }
        boolean wallet = root.endsWith("_my_wallet");
        boolean history = root.endsWith("_purchase_history");
        if (!wallet && !history) { return null; }
        Backend.Token token = backend.bearerToken(r);
        if (token == null || token.userId == null) { return Backend.Response.error(401, "invalid_token"); }
        Backend.UserState user = backend.userState(token.userId);
        int offset = Math.max(0, intParam(r, "offset", 0));
        int limit = Math.max(0, intParam(r, "limit", Integer.MAX_VALUE));
        JsonArray items = new JsonArray();
        synchronized (user) {
            if (wallet) {
                List<String> seen = new ArrayList<>();
                for (JsonObject licence : user.licences) {
                    String gameId = licence.get("gameId").getAsString();
                    if (seen.contains(gameId)) { continue; }
                    seen.add(gameId);
                    JsonObject game = backend.gameEntry(gameId, r);
                    if (game == null) { continue; }
                    for (String key : new String[] {"articleId", "walletArticleId", "businessModel", "created"}) {
                        if (licence.has(key)) { game.add(key, licence.get(key).deepCopy()); }
                    }
                    game.addProperty("inWallet", true);
                    // its genres as the game's article has them
                    game.add("genres", DetailsArea.articleGenres(game));
                    items.add(game);
                }
            } else {
                for (int i = user.transactions.size() - 1; i >= 0; i--) { items.add(transactionView(backend, user.transactions.get(i), r)); }
            }
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < items.size() && page.size() < limit; i++) { page.add(items.get(i)); }

        JsonObject list = new JsonObject();
        list.addProperty("name", wallet ? "walletList" : "purchaseHistoryList");
        list.addProperty("id", wallet ? "walletList" : "purchaseHistoryList");
        list.addProperty("template", wallet ? "myWalletRecyclerView" : "recyclerView");
        JsonObject listProps = new JsonObject();
        // the list's only child holds the raw items; the renderer turns them into entries
        listProps.addProperty("translationMap", wallet ? "wallet" : "transactions");
        listProps.addProperty("orientation", "vertical");
        listProps.addProperty("cellType", wallet ? "renderable_cell_list_game" : "renderable_cell_purchase_item");
        listProps.addProperty("numberOfAllItems", items.size());
        listProps.addProperty("emptyViewText", wallet ? "my_wallet_empty" : "purchase_history_empty");
        JsonObject listData = new JsonObject();
        listData.add("customProperties", listProps);
        list.add("data", listData);
        JsonObject child = new JsonObject();
        JsonObject childData = new JsonObject();
        JsonObject childProps = new JsonObject();
        childProps.addProperty("cellType", wallet ? "renderable_cell_list_game" : "renderable_cell_purchase_item");
        childData.add("customProperties", childProps);
        childData.add(wallet ? "wallet" : "transactions", page);
        child.add("data", childData);
        JsonArray childList = new JsonArray();
        childList.add(child);
        list.add("substructure", childList);
        if (f >= 0) { return Backend.Response.ok(list); }

        JsonObject o = new JsonObject();
        o.addProperty("name", root);
        o.addProperty("id", root);
        JsonObject data = new JsonObject();
        JsonObject props = new JsonObject();
        props.addProperty("title", backend.translate(wallet ? "my_wallet_activity_title" : "purchase_history_activity_title", r));
        data.add("customProperties", props);
        o.add("data", data);
        // the screen: its toolbar above the list
        JsonObject toolbarProps = new JsonObject();
        toolbarProps.add("title", props.get("title"));
        toolbarProps.addProperty("hasBack", true);
        JsonObject toolbar = node("toolbar", "toolbar", toolbarProps);
        JsonObject screenProps = new JsonObject();
        screenProps.addProperty("orientation", "vertical");
        JsonObject screen = node("screen", "linearLayout", screenProps);
        JsonArray parts = new JsonArray();
        parts.add(toolbar);
        parts.add(list);
        screen.add("substructure", parts);
        JsonArray sub = new JsonArray();
        sub.add(screen);
        o.add("substructure", sub);
        return Backend.Response.ok(o);
    }

    /** A structure node: name, template and custom properties. */
    private static JsonObject node(String name, String template, JsonObject customProperties) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("id", name);
        o.addProperty("template", template);
        JsonObject data = new JsonObject();
        data.add("customProperties", customProperties);
        o.add("data", data);
        return o;
    }

    /** A transaction as the purchase history shows it: what, when, how much. */
    private static JsonObject transactionView(Backend backend, JsonObject t, Backend.Request r) {
        JsonObject o = t.deepCopy();
        o.addProperty("transactionType", t.get("kind").getAsString());
        o.addProperty("transactionDate", format(dateOf(t.get("created"))));
        String name = null;
        if (t.has("articleId") || t.has("gameId")) {
            JsonObject game = backend.gameEntry(t.has("gameId") ? t.get("gameId").getAsString() : t.get("articleId").getAsString(), r);
            if (game != null) { name = game.get("title").getAsString(); }
        } else if (t.has("typeId")) {
            JsonObject type = type(backend, t.get("typeId").getAsString());
            if (type != null) { name = localized(type.getAsJsonObject("name"), lang(r)); }
        }
        if (name != null) { o.addProperty("name", name); }
        return o;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject addTransaction(Backend.UserState user, String kind, JsonObject s, JsonObject type) {
        JsonObject t = new JsonObject();
        t.addProperty("id", "T" + SEQUENCE.incrementAndGet());
        t.addProperty("kind", kind);
        t.addProperty("typeId", type.get("id").getAsString());
        t.addProperty("subscriptionId", s.get("id").getAsString());
        t.add("price", priceOf(type));
        t.addProperty("created", format(new Date()));
        user.transactions.add(t);
        return t;
    }

    static JsonObject type(Backend backend, String typeId) {
        for (JsonElement e : backend.catalogue().getAsJsonArray("subscriptionTypes")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(typeId)) { return e.getAsJsonObject(); }
        }
        return null;
    }

    private static JsonObject find(Backend.UserState user, String id) {
        for (JsonObject s : user.subscriptions) {
            if (s.get("id").getAsString().equals(id)) { return s; }
        }
        return null;
    }

    private static JsonObject findActiveOfType(Backend.UserState user, String typeId) {
        for (JsonObject s : user.subscriptions) {
            if (s.get("typeId").getAsString().equals(typeId) && STATE_ACTIVE.equals(s.get("state").getAsString())) { return s; }
        }
        return null;
    }

    /** The credits a new subscription of the type starts with: the sum of its contingents, -1 for no limit. */
    private static int credits(JsonObject type) {
        int sum = 0;
        for (JsonElement c : type.getAsJsonArray("contingents")) {
            int amount = c.getAsJsonObject().get("amount").getAsInt();
            if (amount < 0) { return -1; }
            sum += amount;
        }
        return sum;
    }

    private static boolean covers(JsonObject type, List<String> contentTypes) {
        for (JsonElement c : type.getAsJsonArray("contingents")) {
            for (JsonElement t : c.getAsJsonObject().getAsJsonArray("contentTypes")) {
                if (contentTypes.contains(t.getAsString())) { return true; }
            }
        }
        return false;
    }

    private static String paymentPlatform(JsonObject type) {
        for (JsonElement a : type.getAsJsonArray("attributes")) {
            JsonObject attribute = a.getAsJsonObject();
            if ("payment_platform".equals(attribute.get("key").getAsString())) { return attribute.get("value").getAsString(); }
        }
        return null;
    }

    /** The type's price with the amount as text, as lcm sends prices. */
    private static JsonObject priceOf(JsonObject type) {
        JsonObject price = type.getAsJsonObject("price");
        JsonObject o = new JsonObject();
        o.addProperty("amount", price.get("amount").getAsBigDecimal().toPlainString());
        o.addProperty("currency", price.get("currency").getAsString());
        return o;
    }

    private static Date periodEnd(JsonObject type, Date start) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(start);
        int value = type.get("durationValue").getAsInt();
        switch (type.get("durationUnit").getAsString()) {
            case "DAY": c.add(Calendar.DATE, value); break;
            case "WEEK": c.add(Calendar.DATE, 7 * value); break;
            case "YEAR": c.add(Calendar.YEAR, value); break;
            default: c.add(Calendar.MONTH, value); break;
        }
        return c.getTime();
    }

    private static final String DEFAULT_LANG = "en";

    private static String lang(Backend.Request r) {
        String l = r.param("lang") != null ? r.param("lang") : r.header("x-locale");
        return l == null || l.length() < 2 ? DEFAULT_LANG : l.substring(0, 2).toLowerCase(Locale.ROOT);
    }

    private static String localized(JsonObject texts, String lang) {
        JsonElement t = texts.has(lang) ? texts.get(lang) : texts.get(DEFAULT_LANG);
        return t != null ? t.getAsString() : "";
    }

    private static String stringOf(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean bool(JsonObject o, String key) { return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean(); }

    /** A date kept as text (ISO, UTC) or as milliseconds. */
    private static Date dateOf(JsonElement e) {
        if (e.getAsJsonPrimitive().isNumber()) { return new Date(e.getAsLong()); }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(e.getAsString());
        } catch (java.text.ParseException ex) {
            return new Date(0);
        }
    }

    static String format(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static int intParam(Backend.Request r, String name, int fallback) {
        try {
            return r.param(name) == null ? fallback : Integer.parseInt(r.param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.substring("/lcm/".length()).split("/")) {
            if (!s.isEmpty()) { out.add(StandInServer.decode(s)); }
        }
        return out;
    }

    private static Backend.Response notAllowed() { return Backend.Response.error(405, "method not allowed"); }
}
