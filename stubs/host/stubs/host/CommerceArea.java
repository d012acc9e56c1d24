// STAND-IN for the commerce part of the app's backend: purchase options, payments and subscription consumption
// (lcm), wallet articles, delivery, the download service and voucher redemption. Licences and transactions are
// kept in Backend.userState(userId); subscriptions (with their credits) are read from there too. Offers, vouchers
// and the APK's shape come from data/commerce.json. Endpoints (paths as the app's Retrofit services make them):
//   GET  /gatewayGames/v1/api/purchase/option/{articleId}           inclWalletCheck: consume[] and purchase[] options (to own,
//                                                                  and the packages covering the game that the user lacks)
//   GET  /gatewayGames/v1/api/wallet/walletarticle/article/{articleId}  the user's wallet article of the game
//   POST /gatewayGames/v1/api/delivery/article                     {walletArticleId, deviceId}: uri of the APK, 402 without licence
//   POST /gatewayGames/v1/api/delivery/online/article              same, uri of the online game
//   POST /lcm/payment/article                                      single purchase: a licence for a free game; a priced
//                                                                  one needs a payment means, which no stand-in user has,
//                                                                  and must keep to the user's monthly spending limit
//   POST /lcm/subscription/consumption                             takes one credit of the user's subscription for a licence
//   POST /v1/api/voucher/consumption/subscription                  {voucherCode, typeId}: known codes only, once each
//   GET  /download/apk/{deliveryToken}/{articleId}.apk             the game's APK, honouring "Range: bytes=N-"
//   GET  /play/{deliveryToken}                                     the online game's page
package stubs.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class CommerceArea implements Backend.Area {
    /**
     * The publisher's signing certificate (X.509, DER; data/publisher-certificate.pem, a self-signed one made for the
     * stand-in): the shop app and the games it delivers carry it (see Phone's installer).
     */
    public static final byte[] PUBLISHER_CERTIFICATE = certificate(new File(StandInServer.dataDir(), "publisher-certificate.pem"));

    private static final String GAMES = "/gatewayGames/v1/api/";

    private JsonObject data;
    private final AtomicInteger walletArticleSequence = new AtomicInteger(90000);
    private final AtomicInteger transactionSequence = new AtomicInteger(50000);
    private final AtomicInteger subscriptionSequence = new AtomicInteger(70000);
    /** Delivery tokens: token -> {userId, articleId, online}. */
    private final Map<String, String[]> deliveries = new HashMap<>();
    private final Set<String> redeemedVouchers = new HashSet<>();
    private final Map<String, byte[]> apks = new HashMap<>();
    /** The line's speed set by a test (bytes per second), else null: commerce.json's. */
    private volatile Integer lineSpeed;
    /** Each download request as "articleId range" (range "-" when absent), oldest first. */
    private final List<String> downloads = Collections.synchronizedList(new ArrayList<>());

    /** The download requests the running server has served, as "articleId Range-header" ("-" without a Range header). */
    public static List<String> downloadRequests() {
        CommerceArea area = StandInServer.backend().area(CommerceArea.class);
        synchronized (area.downloads) { return new ArrayList<>(area.downloads); }
    }

    /** Test code only: the download line's speed on the running server from now on, in bytes per second. */
    public static void lineSpeed(int bytesPerSecond) {
        StandInServer.backend().area(CommerceArea.class).lineSpeed = bytesPerSecond;
    }

    /** Test code only: the user bought the game before (its licence and purchase, as the shop's purchase leaves them). */
    public static void owns(String userId, String articleId) throws IOException {
        Backend backend = StandInServer.backend();
        CommerceArea area = backend.area(CommerceArea.class);
        JsonObject game = game(backend, articleId);
        if (game == null) { throw new IllegalArgumentException("no game " + articleId); }
        JsonObject offer = area.offer(backend, game);
        Backend.UserState state = backend.userState(userId);
        synchronized (state) {
            if (licence(state, articleId) != null) { return; }
            area.addLicence(state, game, string(offer, "businessModel"), null);
            area.addTransaction(state, "PURCHASE", game, offer.get("amount"), string(offer, "currency"));
        }
    }

    /** The game's APK as the download service serves it, written to a new file (what a person copies onto the phone). */
    public static File apkFile(String articleId) throws IOException {
        Backend backend = StandInServer.backend();
        File f = File.createTempFile("game-" + articleId + "-", ".apk");
        f.deleteOnExit();
        Files.write(f.toPath(), backend.area(CommerceArea.class).apk(backend, game(backend, articleId)));
        return f;
    }

    /** The ids of the games the user holds a licence for on the running server. */
    public static List<String> licencedArticles(String userId) {
        Backend.UserState state = StandInServer.backend().userState(userId);
        List<String> out = new ArrayList<>();
        synchronized (state) {
            for (JsonObject l : state.licences) { out.add(string(l, "articleId")); }
        }
        return out;
    }

    /** The user's subscriptions on the running server, as JSON ({id, typeId, credits, state}). */
    public static List<String> subscriptions(String userId) {
        Backend.UserState state = StandInServer.backend().userState(userId);
        List<String> out = new ArrayList<>();
        synchronized (state) {
            for (JsonObject s : state.subscriptions) { out.add(s.toString()); }
        }
        return out;
    }

    @Override
    public Backend.Response handle(Backend backend, Backend.Request r) throws IOException {
        String p = r.path;
        if (p.startsWith(GAMES + "purchase/option/")) { return get(r) ? purchaseOptions(backend, r, p.substring((GAMES + "purchase/option/").length())) : notAllowed(); }
        if (p.startsWith(GAMES + "wallet/walletarticle/article/")) { return get(r) ? walletArticle(backend, r, p.substring((GAMES + "wallet/walletarticle/article/").length())) : notAllowed(); }
        if (p.equals(GAMES + "delivery/article")) { return post(r) ? delivery(backend, r, false) : notAllowed(); }
        if (p.equals(GAMES + "delivery/online/article")) { return post(r) ? delivery(backend, r, true) : notAllowed(); }
        if (p.equals("/lcm/payment/article")) { return post(r) ? purchaseArticle(backend, r) : notAllowed(); }
        if (p.equals("/lcm/subscription/consumption")) { return post(r) ? consumeSubscription(backend, r) : notAllowed(); }
        if (p.equals("/v1/api/voucher/consumption/subscription")) { return post(r) ? redeemVoucher(backend, r) : notAllowed(); }
        if (p.startsWith("/download/apk/")) { return get(r) ? download(backend, r, p.substring("/download/apk/".length())) : notAllowed(); }
        if (p.startsWith("/play/")) { return get(r) ? play(backend, p.substring("/play/".length())) : notAllowed(); }
        return null;
    }

    // ---------------------------------------------------------------- purchase options

    private Backend.Response purchaseOptions(Backend backend, Backend.Request r, String articleId) throws IOException {
        Backend.Token token = backend.bearerToken(r);
        if (token == null) { return Backend.Response.error(401, "invalid_token"); }
        JsonObject game = game(backend, articleId);
        if (game == null) { return Backend.consumerError(404, "ARTICLE_NOT_FOUND"); }
        JsonObject out = new JsonObject();
        JsonArray consume = new JsonArray();
        JsonArray purchase = new JsonArray();
        JsonObject offer = offer(backend, game);
        boolean free = offer.get("amount").getAsDouble() == 0;
        // A signed-in user may consume a credit of each active subscription whose contingent covers the game.
        if (token.userId != null && !free) {
            Backend.UserState state = backend.userState(token.userId);
            synchronized (state) {
                for (JsonObject s : state.subscriptions) {
                    JsonObject type = subscriptionType(backend, string(s, "typeId"));
                    if (!"ACTIVE".equals(string(s, "state")) || type == null || contingentAmount(type, string(game, "contentType")) == null) { continue; }
                    JsonObject o = new JsonObject();
                    o.addProperty("type", "SUBSCRIPTION");
                    o.addProperty("purchaseIdentifier", string(s, "id"));
                    o.addProperty("subscriptionTypeId", string(s, "typeId"));
                    o.addProperty("businessModel", contingentAmount(type, string(game, "contentType")) == -1
                            ? "SUBSCRIPTION_FLATRATE_WRAPPED_DOWNLOAD" : "SUBSCRIPTION_CONTINGENT");
                    o.add("name", type.get("name").getAsJsonObject().get("en"));
                    o.addProperty("amount", 0);
                    o.addProperty("currency", string(offer, "currency"));
                    consume.add(o);
                }
            }
        }
        JsonObject dto = new JsonObject();
        dto.addProperty("type", "DTO");
        dto.addProperty("purchaseIdentifier", articleId);
        dto.addProperty("businessModel", string(offer, "businessModel"));
        dto.add("amount", offer.get("amount"));
        dto.addProperty("currency", string(offer, "currency"));
        dto.addProperty("name", string(game, "title"));
        // The parts of the option's cell in the app's payment options dialog (its title, price line, button).
        dto.addProperty("sections", "cellTitle, cellSubTitle, cellButton");
        if (!offer.has("toOwn") || offer.get("toOwn").getAsBoolean()) { purchase.add(dto); }
        // The packages (subscription types) that also cover the game (offer "packages"), as far as the user lacks them.
        for (JsonElement typeId : offer.has("packages") ? offer.getAsJsonArray("packages") : new JsonArray()) {
            JsonObject type = subscriptionType(backend, typeId.getAsString());
            if (token.userId != null && holds(backend.userState(token.userId), typeId.getAsString())) { continue; }
            JsonObject o = new JsonObject();
            o.addProperty("type", "SUBSCRIPTION");
            o.addProperty("purchaseIdentifier", typeId.getAsString());
            o.addProperty("subscriptionTypeId", typeId.getAsString());
            o.addProperty("businessModel", "SUBSCRIPTION");
            o.add("name", type.getAsJsonObject("name").get("en"));
            o.add("description", type.getAsJsonObject("description").get("en"));
            o.add("amount", type.getAsJsonObject("price").get("amount"));
            o.add("currency", type.getAsJsonObject("price").get("currency"));
            o.add("sections", dto.get("sections"));
            purchase.add(o);
        }
        out.add("consume", consume);
        out.add("purchase", purchase);
        return Backend.Response.ok(out);
    }

    // ---------------------------------------------------------------- lcm: payment, consumption

    private Backend.Response purchaseArticle(Backend backend, Backend.Request r) throws IOException {
        Backend.Token token = backend.bearerToken(r);
        if (token == null || token.userId == null) { return Backend.Response.error(401, "invalid_token"); }
        if (r.body == null || r.bodyString("articleId") == null || r.bodyString("deviceId") == null) { return Backend.consumerError(400, "INVALID_REQUEST"); }
        JsonObject game = game(backend, r.bodyString("articleId"));
        if (game == null) { return Backend.consumerError(404, "ARTICLE_NOT_FOUND"); }
        JsonObject offer = offer(backend, game);
        Backend.UserState state = backend.userState(token.userId);
        synchronized (state) {
            JsonObject licence = licence(state, string(game, "id"));
            if (licence == null) {
                if (offer.get("amount").getAsDouble() != 0 && spentThisMonthCents(state) + cents(offer.get("amount")) > state.monthlyLimitCents) {
                    JsonObject refused = result("CAPTURE_FAILED", null);
                    refused.addProperty("statusReasonCode", "MONTHLY_LIMIT_EXCEEDED");
                    return Backend.Response.ok(refused);
                }
                if (offer.get("amount").getAsDouble() != 0) {
                    // The stand-in keeps no payment means (bank account, operator billing) for any user.
                    JsonObject refused = result("CAPTURE_FAILED", null);
                    refused.addProperty("statusReasonCode", "NO_PAYMENT_METHOD");
                    return Backend.Response.ok(refused);
                }
                licence = addLicence(state, game, string(offer, "businessModel"), null);
                addTransaction(state, "PURCHASE", game, offer.get("amount"), string(offer, "currency"));
            }
            return Backend.Response.ok(result("CAPTURED", licence));
        }
    }

    private Backend.Response consumeSubscription(Backend backend, Backend.Request r) throws IOException {
        Backend.Token token = backend.bearerToken(r);
        if (token == null || token.userId == null) { return Backend.Response.error(401, "invalid_token"); }
        if (r.body == null || r.bodyString("articleId") == null || r.bodyString("subscriptionId") == null) { return Backend.consumerError(400, "INVALID_REQUEST"); }
        JsonObject game = game(backend, r.bodyString("articleId"));
        if (game == null) { return Backend.consumerError(404, "ARTICLE_NOT_FOUND"); }
        Backend.UserState state = backend.userState(token.userId);
        synchronized (state) {
            JsonObject subscription = null;
            for (JsonObject s : state.subscriptions) {
                if (r.bodyString("subscriptionId").equals(string(s, "id"))) { subscription = s; }
            }
            if (subscription == null || !"ACTIVE".equals(string(subscription, "state"))) { return Backend.consumerError(404, "SUBSCRIPTION_NOT_FOUND"); }
            JsonObject type = subscriptionType(backend, string(subscription, "typeId"));
            Integer amount = type == null ? null : contingentAmount(type, string(game, "contentType"));
            if (amount == null) { return Backend.consumerError(403, "CONTENT_TYPE_NOT_COVERED"); }
            JsonObject licence = licence(state, string(game, "id"));
            if (licence == null) {
                if (amount != -1) {
                    int credits = subscription.has("credits") && !subscription.get("credits").isJsonNull() ? subscription.get("credits").getAsInt() : 0;
                    if (credits <= 0) { return Backend.consumerError(409, "CONTINGENT_EXHAUSTED"); }
                    subscription.addProperty("credits", credits - 1);
                }
                licence = addLicence(state, game, amount == -1 ? "SUBSCRIPTION_FLATRATE_WRAPPED_DOWNLOAD" : "SUBSCRIPTION_CONTINGENT", string(subscription, "id"));
                addTransaction(state, "CONSUMPTION", game, null, null).addProperty("subscriptionId", string(subscription, "id"));
            }
            return Backend.Response.ok(result("CAPTURED", licence));
        }
    }

    // ---------------------------------------------------------------- wallet, delivery, download

    private Backend.Response walletArticle(Backend backend, Backend.Request r, String articleId) throws IOException {
        Backend.Token token = backend.bearerToken(r);
        if (token == null || token.userId == null) { return Backend.Response.error(401, "invalid_token"); }
        Backend.UserState state = backend.userState(token.userId);
        synchronized (state) {
            JsonObject licence = licence(state, articleId);
            if (licence == null) { return Backend.consumerError(404, "WALLET_ARTICLE_NOT_FOUND"); }
            JsonObject o = new JsonObject();
            o.addProperty("id", string(licence, "walletArticleId"));
            o.addProperty("articleId", string(licence, "articleId"));
            o.addProperty("businessModel", string(licence, "businessModel"));
            JsonArray valid = new JsonArray();
            valid.add(licence.deepCopy());
            o.add("validLicenses", valid);
            return Backend.Response.ok(o);
        }
    }

    private Backend.Response delivery(Backend backend, Backend.Request r, boolean online) throws IOException {
        Backend.Token token = backend.bearerToken(r);
        if (token == null || token.userId == null) { return Backend.Response.error(401, "invalid_token"); }
        if (r.body == null || r.bodyString("walletArticleId") == null || r.bodyString("deviceId") == null) { return Backend.consumerError(400, "INVALID_REQUEST"); }
        Backend.UserState state = backend.userState(token.userId);
        JsonObject licence = null;
        synchronized (state) {
            for (JsonObject l : state.licences) {
                if (r.bodyString("walletArticleId").equals(string(l, "walletArticleId"))) { licence = l; }
            }
        }
        if (licence == null) { return Backend.Response.error(402, "WALLET_VALID_LICENSE_NOT_FOUND"); }
        JsonObject game = game(backend, string(licence, "articleId"));
        if (online != "ONLINE_GAME".equals(string(game, "contentType"))) { return Backend.Response.error(404, "no " + (online ? "online" : "download") + " delivery for article " + string(game, "id")); }
        String deliveryToken = UUID.randomUUID().toString().replace("-", "");
        synchronized (deliveries) { deliveries.put(deliveryToken, new String[] {token.userId, string(game, "id")}); }
        JsonObject o = new JsonObject();
        o.addProperty("uri", r.origin + (online ? "/play/" + deliveryToken : "/download/apk/" + deliveryToken + "/" + string(game, "id") + ".apk"));
        o.addProperty("walletArticleId", string(licence, "walletArticleId"));
        return Backend.Response.ok(o);
    }

    private Backend.Response download(Backend backend, Backend.Request r, String rest) throws IOException {
        String[] parts = rest.split("/");
        String[] delivery;
        synchronized (deliveries) { delivery = parts.length == 2 ? deliveries.get(parts[0]) : null; }
        if (delivery == null || !parts[1].equals(delivery[1] + ".apk")) { return Backend.Response.error(404, "no such download"); }
        byte[] apk = apk(backend, game(backend, delivery[1]));
        String range = r.header("range");
        downloads.add(delivery[1] + " " + (range == null ? "-" : range));
        if (range == null) {
            Backend.Response whole = Backend.Response.bytes(apk, "application/vnd.android.package-archive");
            whole.headers.put("Accept-Ranges", "bytes");
            whole.bytesPerSecond = bytesPerSecond(backend);
            return whole;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (!m.matches() || Long.parseLong(m.group(1)) >= apk.length) {
            Backend.Response unsatisfiable = Backend.Response.error(416, "range not satisfiable");
            unsatisfiable.headers.put("Content-Range", "bytes */" + apk.length);
            return unsatisfiable;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? apk.length - 1 : Math.min(apk.length - 1, Integer.parseInt(m.group(2)));
        byte[] part = new byte[to - from + 1];
        System.arraycopy(apk, from, part, 0, part.length);
        Backend.Response partial = Backend.Response.bytes(206, part, "application/vnd.android.package-archive");
        partial.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
        partial.headers.put("Accept-Ranges", "bytes");
        partial.bytesPerSecond = bytesPerSecond(backend);
        return partial;
    }

    private Backend.Response play(Backend backend, String deliveryToken) throws IOException {
        String[] delivery;
        synchronized (deliveries) { delivery = deliveries.get(deliveryToken); }
        if (delivery == null) { return Backend.Response.error(404, "no such game session"); }
        String html = "<html><body><h1>" + string(game(backend, delivery[1]), "title") + "</h1></body></html>";
        return Backend.Response.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /**
     * The game's APK: a zip with the stand-in manifest (package, version, launcher activity; read by the phone's
     * installer), the publisher's certificate and some padding so that a download takes more than one read.
     */
    private synchronized byte[] apk(Backend backend, JsonObject game) throws IOException {
        byte[] cached = apks.get(string(game, "id"));
        if (cached != null) { return cached; }
        JsonObject shape = data(backend).getAsJsonObject("apk");
        String manifest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + string(game, "packageName") + "\"\n"
                + "    android:versionCode=\"" + shape.get("versionCode").getAsInt() + "\" android:versionName=\"" + string(shape, "versionName") + "\">\n"
                + "    <application android:label=\"" + string(game, "title") + "\">\n"
                + "        <activity android:name=\"" + string(shape, "launcherActivity") + "\" />\n"
                + "    </application>\n"
                + "</manifest>\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(manifest.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            // Only the raw DER certificate is stored here, with no MANIFEST.MF, no signature file
            // and no APK Signing Scheme block, so Android's own package installer, which requires
            // a signed APK, would not accept this zip.
            zip.putNextEntry(new ZipEntry("META-INF/CERT.CRT"));
            zip.write(PUBLISHER_CERTIFICATE);
            zip.closeEntry();
            byte[] padding = new byte[shape.get("paddingBytes").getAsInt()];
            new Random(string(game, "id").hashCode()).nextBytes(padding);
            ZipEntry assets = new ZipEntry("assets/game.bin");
            zip.putNextEntry(assets);
            zip.write(padding);
            zip.closeEntry();
        }
        apks.put(string(game, "id"), bytes.toByteArray());
        return bytes.toByteArray();
    }

    /** The download line's speed (commerce.json apk.bytesPerSecond; 0: as fast as the host). */
    private int bytesPerSecond(Backend backend) throws IOException {
        if (lineSpeed != null) { return lineSpeed; }
        JsonElement rate = data(backend).getAsJsonObject("apk").get("bytesPerSecond");
        return rate == null ? 0 : rate.getAsInt();
    }

    // ---------------------------------------------------------------- vouchers

    private Backend.Response redeemVoucher(Backend backend, Backend.Request r) throws IOException {
        Backend.Token token = backend.bearerToken(r);
        if (token == null || token.userId == null) { return Backend.Response.error(401, "invalid_token"); }
        String code = r.body == null ? null : r.bodyString("voucherCode");
        if (code == null || code.trim().isEmpty()) { return Backend.consumerError(400, "VOUCHER_CODE_MISSING"); }
        JsonObject voucher = null;
        for (JsonElement v : data(backend).getAsJsonArray("vouchers")) {
            if (string(v.getAsJsonObject(), "code").equalsIgnoreCase(code.trim())) { voucher = v.getAsJsonObject(); }
        }
        if (voucher == null) { return Backend.consumerError(404, "VOUCHER_NOT_FOUND"); }
        synchronized (redeemedVouchers) {
            if (!redeemedVouchers.add(string(voucher, "code"))) { return Backend.consumerError(409, "VOUCHER_ALREADY_REDEEMED"); }
        }
        JsonObject type = subscriptionType(backend, string(voucher, "typeId"));
        Backend.UserState state = backend.userState(token.userId);
        JsonObject subscription = new JsonObject();
        subscription.addProperty("id", String.valueOf(subscriptionSequence.incrementAndGet()));
        subscription.addProperty("typeId", string(voucher, "typeId"));
        // A contingent type starts with its monthly amount of credits; a flat one (-1) needs none.
        int credits = 0;
        for (JsonElement c : type.getAsJsonArray("contingents")) {
            int amount = c.getAsJsonObject().get("amount").getAsInt();
            credits = amount < 0 || credits < 0 ? -1 : Math.max(credits, amount);
        }
        subscription.addProperty("credits", credits);
        subscription.addProperty("state", "ACTIVE");
        subscription.addProperty("voucherCode", string(voucher, "code"));
        synchronized (state) {
            state.subscriptions.add(subscription);
            JsonObject t = new JsonObject();
            t.addProperty("id", String.valueOf(transactionSequence.incrementAndGet()));
            t.addProperty("kind", "VOUCHER");
            t.addProperty("typeId", string(voucher, "typeId"));
            t.addProperty("created", System.currentTimeMillis());
            state.transactions.add(t);
        }
        JsonObject o = subscription.deepCopy();
        o.addProperty("subscriptionTypeId", string(voucher, "typeId"));
        return Backend.Response.ok(o);
    }

    // ---------------------------------------------------------------- helpers

    /** The DER bytes of a PEM certificate file. */
    private static byte[] certificate(File pem) {
        try {
            String text = new String(Files.readAllBytes(pem.toPath()), StandardCharsets.US_ASCII);
            return java.util.Base64.getMimeDecoder().decode(text.replaceAll("-----[A-Z ]+-----", ""));
        } catch (IOException e) {
            throw new IllegalStateException("no publisher certificate: " + pem.getAbsolutePath(), e);
        }
    }

    private synchronized JsonObject data(Backend backend) throws IOException {
        if (data == null) {
            File f = new File(backend.dataDir(), "commerce.json");
            data = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return data;
    }

    private static JsonObject game(Backend backend, String articleId) {
        for (JsonElement g : backend.catalogue().getAsJsonArray("games")) {
            if (g.getAsJsonObject().get("id").getAsString().equals(articleId)) { return g.getAsJsonObject(); }
        }
        return null;
    }

    /** The user holds an active subscription of the type. */
    private static boolean holds(Backend.UserState state, String typeId) {
        synchronized (state) {
            for (JsonObject s : state.subscriptions) {
                if (typeId.equals(string(s, "typeId")) && "ACTIVE".equals(string(s, "state"))) { return true; }
            }
        }
        return false;
    }

    /** The game's offer: listed in commerce.json, else to own at its catalogue price. */
    JsonObject offer(Backend backend, JsonObject game) throws IOException {
        JsonObject offers = data(backend).getAsJsonObject("offers");
        if (offers.has(string(game, "id"))) { return offers.getAsJsonObject(string(game, "id")); }
        JsonObject o = new JsonObject();
        o.addProperty("businessModel", "DOWNLOAD_TO_OWN");
        o.add("amount", game.getAsJsonObject("price").get("amount"));
        o.addProperty("currency", string(game.getAsJsonObject("price"), "currency"));
        return o;
    }

    private static JsonObject subscriptionType(Backend backend, String typeId) {
        for (JsonElement t : backend.catalogue().getAsJsonArray("subscriptionTypes")) {
            if (t.getAsJsonObject().get("id").getAsString().equals(typeId)) { return t.getAsJsonObject(); }
        }
        return null;
    }

    /** The amount of the type's contingent that covers the content type (-1: unlimited), null when none does. */
    private static Integer contingentAmount(JsonObject type, String contentType) {
        for (JsonElement c : type.getAsJsonArray("contingents")) {
            for (JsonElement t : c.getAsJsonObject().getAsJsonArray("contentTypes")) {
                if (t.getAsString().equals(contentType)) { return c.getAsJsonObject().get("amount").getAsInt(); }
            }
        }
        return null;
    }

    private static JsonObject licence(Backend.UserState state, String articleId) {
        for (JsonObject l : state.licences) {
            if (articleId.equals(string(l, "articleId"))) { return l; }
        }
        return null;
    }

    private JsonObject addLicence(Backend.UserState state, JsonObject game, String businessModel, String subscriptionId) {
        JsonObject l = new JsonObject();
        l.addProperty("gameId", string(game, "id"));
        l.addProperty("articleId", string(game, "id"));
        l.addProperty("walletArticleId", String.valueOf(walletArticleSequence.incrementAndGet()));
        l.addProperty("created", System.currentTimeMillis());
        l.addProperty("businessModel", businessModel);
        if (subscriptionId != null) { l.addProperty("subscriptionId", subscriptionId); }
        state.licences.add(l);
        return l;
    }

    private JsonObject addTransaction(Backend.UserState state, String kind, JsonObject game, JsonElement amount, String currency) {
        JsonObject t = new JsonObject();
        t.addProperty("id", String.valueOf(transactionSequence.incrementAndGet()));
        t.addProperty("kind", kind);
        t.addProperty("articleId", string(game, "id"));
        if (amount != null) {
            JsonObject price = new JsonObject();
            price.add("amount", amount);
            price.addProperty("currency", currency);
            t.add("price", price);
        }
        t.addProperty("created", System.currentTimeMillis());
        state.transactions.add(t);
        return t;
    }

    /** What the user's purchases of this calendar month cost (cents). */
    private static long spentThisMonthCents(Backend.UserState state) {
        java.time.YearMonth now = java.time.YearMonth.now();
        long sum = 0;
        for (JsonObject t : state.transactions) {
            java.time.YearMonth month = java.time.YearMonth.from(java.time.Instant.ofEpochMilli(t.get("created").getAsLong()).atZone(java.time.ZoneId.systemDefault()));
            if ("PURCHASE".equals(string(t, "kind")) && t.has("price") && month.equals(now)) { sum += cents(t.getAsJsonObject("price").get("amount")); }
        }
        return sum;
    }

    private static long cents(JsonElement amount) { return Math.round(amount.getAsDouble() * 100); }

    private static JsonObject result(String paymentStatus, JsonObject licence) {
        JsonObject o = new JsonObject();
        o.addProperty("paymentStatus", paymentStatus);
        if (licence != null) {
            o.addProperty("walletArticleId", string(licence, "walletArticleId"));
            o.addProperty("articleId", string(licence, "articleId"));
            o.addProperty("businessModel", string(licence, "businessModel"));
        }
        return o;
    }


    private static String string(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean get(Backend.Request r) { return r.method.equals("GET"); }

    private static boolean post(Backend.Request r) { return r.method.equals("POST"); }

    private static Backend.Response notAllowed() { return Backend.Response.error(405, "method not allowed"); }
}
