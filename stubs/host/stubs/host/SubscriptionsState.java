// STAND-IN backend, for the tests: what the running stand-in server (StandInServer) keeps for a user in the
// subscriptions area (subscriptions, licences, transactions of Backend.userState), read as copies; and the
// games a user already owned before a test (licences, as a purchase leaves them).
package stubs.host;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class SubscriptionsState {
    private SubscriptionsState() { }

    private static Backend.UserState user(String userId) {
        Backend backend = StandInServer.backend();
        if (backend == null) { throw new IllegalStateException("the stand-in server is not running"); }
        return backend.userState(userId);
    }

    /** The user's subscriptions: id, typeId, credits, state (ACTIVE, CANCELED, REFUNDED), taggedForCancellation, ... */
    public static List<JsonObject> subscriptions(String userId) {
        Backend.UserState user = user(userId);
        synchronized (user) { return copies(user.subscriptions); }
    }

    /** The user's transactions, oldest first: id, kind, typeId / articleId, price, created. */
    public static List<JsonObject> transactions(String userId) {
        Backend.UserState user = user(userId);
        synchronized (user) { return copies(user.transactions); }
    }

    /** A game the user bought before: its licence and its purchase transaction. */
    public static void owns(String userId, String gameId) {
        Backend backend = StandInServer.backend();
        Backend.UserState user = user(userId);
        JsonObject game = null;
        for (com.google.gson.JsonElement g : backend.catalogue().getAsJsonArray("games")) {
            if (g.getAsJsonObject().get("id").getAsString().equals(gameId)) { game = g.getAsJsonObject(); }
        }
        if (game == null) { throw new IllegalArgumentException("no game " + gameId); }
        synchronized (user) {
            String created = SubscriptionsArea.format(new java.util.Date());
            JsonObject licence = new JsonObject();
            licence.addProperty("gameId", gameId);
            licence.addProperty("articleId", gameId);
            licence.addProperty("walletArticleId", String.valueOf(900000 + user.licences.size()));
            licence.addProperty("created", created);
            user.licences.add(licence);
            JsonObject t = new JsonObject();
            t.addProperty("id", "T" + gameId + "-" + user.transactions.size());
            t.addProperty("kind", "PURCHASE");
            t.addProperty("articleId", gameId);
            JsonObject price = new JsonObject();
            price.addProperty("amount", game.getAsJsonObject("price").get("amount").getAsBigDecimal().toPlainString());
            price.addProperty("currency", game.getAsJsonObject("price").get("currency").getAsString());
            t.add("price", price);
            t.addProperty("created", created);
            user.transactions.add(t);
        }
    }

    /**
     * A subscription the user took out before a test (of a type paid through the api platform): subscribed as the
     * app's lcm call does, with a token of the user's own.
     */
    public static void subscribed(String userId, String typeId) {
        Backend backend = StandInServer.backend();
        Backend.Token token = backend.issueToken("stand-in", userId);
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                    new java.net.URL("http://127.0.0.1:" + StandInServer.port() + "/lcm/payment/subscription").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Authorization", "Bearer " + token.access);
            c.setRequestProperty("Content-Type", "application/json");
            try (java.io.OutputStream out = c.getOutputStream()) {
                out.write(("{\"subscriptionTypeId\":\"" + typeId + "\"}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) { throw new IllegalStateException("subscribing " + userId + " to " + typeId + ": " + c.getResponseCode()); }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The credits of the user's subscriptions are used up for this month. */
    public static void creditsUsedUp(String userId) {
        Backend.UserState user = user(userId);
        synchronized (user) { for (JsonObject s : user.subscriptions) { s.addProperty("credits", 0); } }
    }

    /** Test code only: the Play service has this order as paid. */
    public static void playOrderPaid(String orderId, String purchaseToken) { SubscriptionsArea.playOrderPaid(orderId, purchaseToken); }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) { out.add(o.deepCopy()); }
        return out;
    }
}
