// STAND-IN for the game-details part of the app's backend (game details, gallery, trailer, rating, like).
// Data: data/details.json (per game: description, the scores other people gave, screenshots, trailer) over the
// catalogue's games. State (fresh per server start): the scores people give (one per user and game, averaged
// with the data file's) and the like flags per user. Endpoints (paths as the app's Retrofit services make them):
//   GET    /structure/structure/{root}_game_details       id: the game's details structure; 404 for an unknown id
//   GET    /structure/structure/android-root-new-design_game-details/fragment/MoreGenreSection   id, genre
//   GET    /structure/structure/android-root-new-design_game-details/fragment/CloudAndOnlineGamesSections  id, type
//   PUT    /gatewayGames/v1/api/rating                    {articleId, deviceId, score, partnerUserId}, signed-in user
//   GET    /v1/api/flag/like/{entityType}/{id}            the user's like flag (JSON true/false)
//   DELETE /v1/api/flag/like/{entityType}/{id}            removes the user's like
//   PUT    /v1/api/like/{entityType}/{id}                 stores the user's like
//   GET    /details/artwork/{id}/{banner|screenshotN|poster}.png   generated images (portrait screenshots)
//   GET    /details/video/{id}/trailer.mp4                a short MP4 (H.264, made here by code)
package stubs.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class DetailsArea implements Backend.Area {
    static final String DETAILS_STRUCTURE_SUFFIX = "_game_details";
    static final String SECTIONS_ROOT = "android-root-new-design_game-details";

    private JsonObject data;
    /** gameId -> userId -> score, in the order given. */
    private final Map<String, Map<String, Integer>> scores = new HashMap<>();
    /** userId -> liked "entityType/id". */
    private final Map<String, Set<String>> likes = new HashMap<>();
    /** gameId -> how often its trailer was sent. */
    private final Map<String, Integer> trailersSent = new HashMap<>();

    @Override
    public Backend.Response handle(Backend backend, Backend.Request r) throws IOException {
        String p = r.path;
        details(backend);
        if (p.startsWith("/structure/structure/")) {
            String name = StandInServer.decode(p.substring("/structure/structure/".length()));
            if (name.endsWith(DETAILS_STRUCTURE_SUFFIX) && name.matches("[A-Za-z0-9_-]+")) {
                return get(r) ? detailsStructure(backend, r) : notAllowed();
            }
            if (name.startsWith(SECTIONS_ROOT + "/fragment/")) {
                return get(r) ? section(backend, r, name.substring((SECTIONS_ROOT + "/fragment/").length())) : notAllowed();
            }
            return null;
        }
        if (p.equals("/gatewayGames/v1/api/rating")) { return r.method.equals("PUT") ? rate(backend, r) : notAllowed(); }
        if (p.startsWith("/v1/api/flag/")) { return likeFlag(backend, r, segments(p, "/v1/api/flag/")); }
        if (p.startsWith("/v1/api/like/")) { return r.method.equals("PUT") ? like(backend, r, segments(p, "/v1/api/like/")) : notAllowed(); }
        if (p.startsWith("/details/artwork/")) { return get(r) ? artwork(backend, segments(p, "/details/artwork/")) : notAllowed(); }
        if (p.startsWith("/details/video/")) { return get(r) ? trailer(backend, segments(p, "/details/video/")) : notAllowed(); }
        return null;
    }

    // ---------------------------------------------------------------- state (read by tests)

    /** Whether the user likes the game (any entity type). */
    public synchronized boolean likes(String userId, String gameId) {
        for (String liked : likes.getOrDefault(userId, Collections.emptySet())) {
            if (liked.endsWith("/" + gameId)) { return true; }
        }
        return false;
    }

    /** The game's average score: the data file's scores and the ones given here. */
    public synchronized double averageScore(String gameId) {
        List<Integer> all = allScores(gameId);
        double sum = 0;
        for (int s : all) { sum += s; }
        return all.isEmpty() ? 0 : sum / all.size();
    }

    /** How often the game's trailer video was sent. */
    public synchronized int trailersSent(String gameId) {
        return trailersSent.getOrDefault(gameId, 0);
    }

    /** Takes a game out of the catalogue (withdrawn by its publisher): its details are no longer available. */
    public static void withdraw(String gameId) {
        Backend backend = StandInServer.backend();
        synchronized (backend) {
            backend.catalogue().getAsJsonArray("games").remove(game(backend, gameId));
        }
    }

    /** The running details area of the running stand-in server. */
    public static DetailsArea running() {
        Backend backend = StandInServer.backend();
        return backend == null ? null : backend.area(DetailsArea.class);
    }

    // ---------------------------------------------------------------- details structure

    private Backend.Response detailsStructure(Backend backend, Backend.Request r) throws IOException {
        String id = r.param("id");
        JsonObject game = game(backend, id);
        if (game == null) { return Backend.Response.error(404, "item not available: " + id); }
        JsonObject own = details(backend).getAsJsonObject("games").getAsJsonObject(id);
        Backend.Token token = backend.bearerToken(r);
        String userId = token != null ? token.userId : null;

        JsonObject structure = new JsonObject();
        String name = StandInServer.decode(r.path.substring("/structure/structure/".length()));
        structure.addProperty("name", name);
        structure.addProperty("id", name);
        JsonObject props = new JsonObject();
        props.addProperty("showShareButton", true);
        props.addProperty("showUninstallButton", true);
        props.addProperty("showCounterInDetailedScreenshotScreen", true);
        props.addProperty("imageArtworksScaleEnabled", true);
        props.addProperty("imageArtworksMaxScaleFactor", 3.0);
        props.addProperty("isPlayingVideoEnabled", false);
        structure.add("data", withProps(props));

        JsonArray sub = new JsonArray();
        // 0: the article
        JsonObject article = new JsonObject();
        article.addProperty("name", "article");
        article.addProperty("id", "article");
        article.add("data", article(backend, r, game, own, userId));
        sub.add(article);
        JsonObject titles = details(backend).getAsJsonObject("sectionTitles");
        String developer = game.get("developer").getAsString();
        String genre = game.getAsJsonArray("genres").get(0).getAsString();
        // 1: recommendations (same genre), 2: its title, 3: new games, 4: its title, 5: more by the developer
        sub.add(listSection("recommendations", query("genre", genre)));
        sub.add(titleNode("recommendationsTitle", titles.get("recommendations").getAsString()));
        sub.add(listSection("newGames", query("category", "featured")));
        sub.add(titleNode("newGamesTitle", titles.get("newGames").getAsString()));
        sub.add(listSection("moreByDeveloper", query("developer", developer)));
        structure.add("substructure", sub);

        JsonObject resolved = backend.fill(structure, r).getAsJsonObject();
        dropGame(resolved, id);
        return Backend.Response.ok(resolved);
    }

    private JsonObject article(Backend backend, Backend.Request r, JsonObject game, JsonObject own, String userId) throws IOException {
        String id = game.get("id").getAsString();
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("title", game.get("title").getAsString());
        a.addProperty("developerName", game.get("developer").getAsString());
        a.addProperty("subTitle", game.get("developer").getAsString());
        a.addProperty("contentType", game.get("contentType").getAsString());
        a.addProperty("appIdentifier", game.get("packageName").getAsString());
        a.addProperty("packageName", game.get("packageName").getAsString());
        // The game's binary item: the details page uninstalls the package it names.
        JsonObject item = new JsonObject();
        item.addProperty("appIdentifier", game.get("packageName").getAsString());
        a.add("item", item);
        a.addProperty("binarySize", String.valueOf(game.get("binarySize").getAsLong()));
        a.addProperty("contentRating", String.valueOf(game.get("ageRating").getAsInt()));
        a.addProperty("releaseDate", game.get("releaseDate").getAsString());
        a.add("price", game.get("price").deepCopy());
        // The article's items as the shop reads them ("prices": amount, currency, business model): its offer.
        JsonArray prices = new JsonArray();
        prices.add(backend.area(CommerceArea.class).offer(backend, game).deepCopy());
        a.add("prices", prices);
        if (own != null) { a.addProperty("description", own.get("description").getAsString()); }
        a.add("genres", articleGenres(game));
        // The badges the page shows under the ratings: on/off per key, SAVE_MONEY the price a subscriber saves.
        if (game.has("marketingBadges")) { a.add("marketingBadges", game.get("marketingBadges").deepCopy()); }
        synchronized (this) {
            List<Integer> all = allScores(id);
            a.addProperty("ratingAverage", String.format(Locale.ROOT, "%.1f", averageScore(id)));
            a.addProperty("ratingCount", String.valueOf(all.size()));
            Integer mine = userId == null ? null : scores.getOrDefault(id, Collections.emptyMap()).get(userId);
            if (mine != null) { a.addProperty("userRating", mine); }
        }
        // "imageUrl" is scheme-relative, as the details screen expects.
        String host = r.origin.substring("http:".length());
        a.addProperty("imageUrl", host + "/artwork/" + id + "/icon.png");
        a.addProperty("image", r.origin + "/artwork/" + id + "/icon.png");
        JsonArray artworks = new JsonArray();
        artworks.add(artwork(r, id, "BANNER", "Banner", "banner", 192, 100));
        int shots = own != null ? own.get("screenshots").getAsInt() : 0;
        for (int i = 1; i <= shots; i++) { artworks.add(artwork(r, id, "SCREENSHOT", "Screenshot", "screenshot" + i, 90, 160)); }
        if (own != null && own.get("trailer").getAsBoolean()) {
            artworks.add(artwork(r, id, "SCREENSHOT", "Video Trailer Poster", "poster", 90, 160));
            JsonObject video = new JsonObject();
            video.addProperty("artworkClass", "VIDEO_TRAILER");
            video.addProperty("group", "Video Trailer Landscape");
            video.addProperty("url", r.origin + "/details/video/" + id + "/trailer.mp4");
            video.addProperty("width", 16);
            video.addProperty("height", 16);
            artworks.add(video);
        }
        a.add("additionalArtworks", artworks);
        return a;
    }

    private static JsonObject artwork(Backend.Request r, String id, String artworkClass, String group, String kind, int width, int height) {
        JsonObject o = new JsonObject();
        o.addProperty("artworkClass", artworkClass);
        o.addProperty("group", group);
        o.addProperty("width", width);
        o.addProperty("height", height);
        o.addProperty("url", r.origin + "/details/artwork/" + id + "/" + kind + ".png");
        o.addProperty("templateUrl", r.origin + "/details/artwork/" + id + "/" + kind + ".png?width={width}&height={height}");
        return o;
    }

    /** A section: a container whose first child is the list of games the query matches. */
    private static JsonObject listSection(String name, JsonObject query) {
        JsonObject list = new JsonObject();
        list.addProperty("name", name + "List");
        list.addProperty("id", name + "List");
        list.addProperty("template", "recyclerView");
        JsonObject props = new JsonObject();
        props.addProperty("cellType", "renderable_cell_grid_game");
        props.addProperty("orientation", "horizontal");
        props.addProperty("clickUrl", "structureref://game_details");
        JsonObject data = withProps(props);
        data.add("query", query);
        list.add("data", data);
        list.add("substructure", new JsonArray());
        JsonObject section = new JsonObject();
        section.addProperty("name", name);
        section.addProperty("id", name);
        section.addProperty("template", "linearLayout");
        JsonObject sectionProps = new JsonObject();
        sectionProps.addProperty("orientation", "vertical");
        section.add("data", withProps(sectionProps));
        JsonArray children = new JsonArray();
        children.add(list);
        section.add("substructure", children);
        return section;
    }

    private static JsonObject titleNode(String name, String title) {
        JsonObject node = new JsonObject();
        node.addProperty("name", name);
        node.addProperty("id", name);
        node.addProperty("template", "headerText");
        JsonObject props = new JsonObject();
        props.addProperty("title", title);
        props.addProperty("subtitle", "");
        node.add("data", withProps(props));
        return node;
    }

    private static JsonObject emptyContainer(String name) {
        JsonObject node = titleNode(name, "");
        node.addProperty("template", "linearLayout");
        node.add("substructure", new JsonArray());
        return node;
    }

    private static JsonObject query(String key, String value) {
        JsonObject q = new JsonObject();
        q.addProperty(key, value);
        return q;
    }

    private static JsonObject withProps(JsonObject props) {
        JsonObject data = new JsonObject();
        data.add("customProperties", props);
        return data;
    }

    /** The game itself is no entry of its own sections. */
    private static void dropGame(JsonElement e, String id) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) { dropGame(item, id); }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> m : o.entrySet()) {
                if (m.getKey().equals("entries") && m.getValue().isJsonArray()) {
                    JsonArray kept = new JsonArray();
                    for (JsonElement entry : m.getValue().getAsJsonArray()) {
                        if (!entry.isJsonObject() || !id.equals(entry.getAsJsonObject().get("id").getAsString())) { kept.add(entry); }
                    }
                    m.setValue(kept);
                } else {
                    dropGame(m.getValue(), id);
                }
            }
        }
    }

    // ---------------------------------------------------------------- sub-sections

    /** MoreGenreSection (the other games of the genre, tag "moreGenre"; none: an empty container) and CloudAndOnlineGamesSections (games of the type). */
    private Backend.Response section(Backend backend, Backend.Request r, String fragment) {
        String id = r.param("id");
        if (game(backend, id) == null) { return Backend.Response.error(404, "item not available: " + id); }
        JsonObject node;
        if (fragment.equals("MoreGenreSection")) {
            String genre = r.param("genre");
            if (genre == null) { return Backend.Response.error(400, "genre is required"); }
            JsonObject others = query("genre", genre);
            others.addProperty("exclude", id);
            // A genre with no other game gets an empty container, as a game neither online nor cloud does below.
            if (backend.matchingGames(others).isEmpty()) { return Backend.Response.ok(backend.fill(emptyContainer("MoreGenreSection"), r)); }
            node = listSection("MoreGenreSection", query("genre", genre));
            JsonObject list = node.getAsJsonArray("substructure").get(0).getAsJsonObject();
            list.addProperty("name", "moreGenre");
            list.addProperty("tag", "moreGenre");
        } else if (fragment.equals("CloudAndOnlineGamesSections")) {
            String type = r.param("type");
            // Only online and cloud games get these sections; the others get an empty container.
            String contentType = "online".equals(type) ? "ONLINE_GAME" : "cloud".equals(type) ? "CLOUD_GAME" : null;
            node = contentType != null ? listSection("CloudAndOnlineGamesSections", query("contentType", contentType))
                    : emptyContainer("CloudAndOnlineGamesSections");
        } else {
            return Backend.Response.error(404, "fragment not found: " + fragment);
        }
        JsonObject resolved = backend.fill(node, r).getAsJsonObject();
        dropGame(resolved, id);
        return Backend.Response.ok(resolved);
    }

    // ---------------------------------------------------------------- rating

    private Backend.Response rate(Backend backend, Backend.Request r) {
        Backend.Token token = backend.bearerToken(r);
        if (token == null || token.userId == null) { return Backend.Response.error(401, "a signed-in user is required"); }
        if (r.body == null) { return Backend.Response.error(400, "body required"); }
        String articleId = r.bodyString("articleId");
        if (game(backend, articleId) == null) { return Backend.Response.error(404, "unknown article " + articleId); }
        if (r.bodyString("deviceId") == null) { return Backend.Response.error(400, "deviceId is required"); }
        int score;
        try {
            score = r.body.get("score").getAsInt();
        } catch (RuntimeException e) {
            return Backend.Response.error(400, "score must be a number");
        }
        if (score < 1 || score > 5) { return Backend.Response.error(400, "score must be 1 to 5"); }
        JsonObject o = new JsonObject();
        synchronized (this) {
            // One score per user and game: a new one replaces the old.
            scores.computeIfAbsent(articleId, k -> new LinkedHashMap<>()).put(token.userId, score);
            o.addProperty("articleId", articleId);
            o.addProperty("score", score);
            o.addProperty("ratingAverage", String.format(Locale.ROOT, "%.1f", averageScore(articleId)));
            o.addProperty("ratingCount", String.valueOf(allScores(articleId).size()));
        }
        return Backend.Response.ok(o);
    }

    private List<Integer> allScores(String gameId) {
        List<Integer> all = new ArrayList<>();
        JsonObject own = data == null ? null : data.getAsJsonObject("games").getAsJsonObject(gameId);
        if (own != null) {
            for (JsonElement s : own.getAsJsonArray("scores")) { all.add(s.getAsInt()); }
        }
        all.addAll(scores.getOrDefault(gameId, Collections.emptyMap()).values());
        return all;
    }

    // ---------------------------------------------------------------- like

    private Backend.Response likeFlag(Backend backend, Backend.Request r, List<String> seg) {
        if (seg.size() != 3) { return Backend.Response.error(404, "expected /{flagType}/{entityType}/{id}"); }
        if (!seg.get(0).equals("like")) { return Backend.Response.error(404, "unknown flag " + seg.get(0)); }
        Backend.Token token = backend.bearerToken(r);
        if (token == null || token.userId == null) { return Backend.Response.error(401, "a signed-in user is required"); }
        if (game(backend, seg.get(2)) == null) { return Backend.Response.error(404, "unknown article " + seg.get(2)); }
        String key = seg.get(1) + "/" + seg.get(2);
        synchronized (this) {
            Set<String> mine = likes.computeIfAbsent(token.userId, k -> new LinkedHashSet<>());
            if (r.method.equals("GET")) { return Backend.Response.ok(new JsonPrimitive(mine.contains(key))); }
            if (r.method.equals("DELETE")) {
                mine.remove(key);
                return Backend.Response.ok(new JsonPrimitive(false));
            }
        }
        return notAllowed();
    }

    private Backend.Response like(Backend backend, Backend.Request r, List<String> seg) {
        if (seg.size() != 2) { return Backend.Response.error(404, "expected /{entityType}/{id}"); }
        Backend.Token token = backend.bearerToken(r);
        if (token == null || token.userId == null) { return Backend.Response.error(401, "a signed-in user is required"); }
        if (game(backend, seg.get(1)) == null) { return Backend.Response.error(404, "unknown article " + seg.get(1)); }
        synchronized (this) {
            likes.computeIfAbsent(token.userId, k -> new LinkedHashSet<>()).add(seg.get(0) + "/" + seg.get(1));
        }
        return Backend.Response.ok(new JsonPrimitive(true));
    }

    // ---------------------------------------------------------------- media

    /** Solid images in the game's colour: a wide banner, portrait screenshots (lighter with each number), the poster darker. */
    private Backend.Response artwork(Backend backend, List<String> seg) throws IOException {
        if (seg.size() != 2 || !seg.get(1).endsWith(".png")) { return Backend.Response.error(404, "no such artwork"); }
        JsonObject game = game(backend, seg.get(0));
        if (game == null) { return Backend.Response.error(404, "no such artwork"); }
        String kind = seg.get(1).substring(0, seg.get(1).length() - 4);
        Color color = Color.decode(game.get("color").getAsString());
        int width;
        int height;
        if (kind.equals("banner")) {
            width = 192;
            height = 100;
        } else if (kind.equals("poster")) {
            width = 90;
            height = 160;
            color = color.darker().darker();
        } else if (kind.matches("screenshot[1-9]")) {
            width = 90;
            height = 160;
            for (int i = 1; i < kind.charAt(kind.length() - 1) - '0'; i++) { color = color.brighter(); }
        } else {
            return Backend.Response.error(404, "no such artwork");
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) { image.setRGB(x, y, color.getRGB()); }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Backend.Response.bytes(out.toByteArray(), "image/png");
    }

    private Backend.Response trailer(Backend backend, List<String> seg) throws IOException {
        if (seg.size() != 2 || !seg.get(1).equals("trailer.mp4")) { return Backend.Response.error(404, "no such video"); }
        JsonObject game = game(backend, seg.get(0));
        JsonObject own = game == null ? null : details(backend).getAsJsonObject("games").getAsJsonObject(seg.get(0));
        if (own == null || !own.get("trailer").getAsBoolean()) { return Backend.Response.error(404, "no such video"); }
        synchronized (this) { trailersSent.merge(seg.get(0), 1, Integer::sum); }
        return Backend.Response.bytes(TinyMp4.make(Color.decode(game.get("color").getAsString()), 10, 10), "video/mp4");
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject details(Backend backend) throws IOException {
        synchronized (this) {
            if (data == null) {
                File f = new File(backend.dataDir(), "details.json");
                data = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            return data;
        }
    }

    private static JsonObject game(Backend backend, String id) {
        if (id == null) { return null; }
        for (JsonElement g : backend.catalogue().getAsJsonArray("games")) {
            if (g.getAsJsonObject().get("id").getAsString().equals(id)) { return g.getAsJsonObject(); }
        }
        return null;
    }

    private static boolean get(Backend.Request r) { return r.method.equals("GET"); }

    private static Backend.Response notAllowed() { return Backend.Response.error(405, "method not allowed"); }

    private static List<String> segments(String path, String prefix) {
        List<String> out = new ArrayList<>();
        for (String s : path.substring(prefix.length()).split("/")) {
            if (!s.isEmpty()) { out.add(StandInServer.decode(s)); }
        }
        return out;
    }

    /**
     * A short MP4 written by code (no encoder on this machine): 16x16 H.264 Baseline frames, each one IDR slice
     * holding one I_PCM macroblock (raw samples in the frame's colour, a little lighter each frame), in one
     * 'avc1' track with its 'avcC', moov before mdat.
     */
    static final class TinyMp4 {
        private TinyMp4() { }

        static byte[] make(Color color, int frames, int fps) throws IOException {
            byte[] sps = nal(0x67, sps());
            byte[] pps = nal(0x68, pps());
            List<byte[]> samples = new ArrayList<>();
            float[] yuv = yuv(color);
            for (int i = 0; i < frames; i++) {
                int lift = i * 4;
                byte[] slice = nal(0x65, idrSlice(i, clamp(yuv[0] + lift), clamp(yuv[1]), clamp(yuv[2])));
                ByteArrayOutputStream s = new ByteArrayOutputStream();
                new DataOutputStream(s).writeInt(slice.length);
                s.write(slice);
                samples.add(s.toByteArray());
            }
            int timescale = 1000;
            int delta = timescale / fps;
            int duration = delta * frames;
            byte[] ftyp = box("ftyp", concat("isom".getBytes(StandardCharsets.US_ASCII), u32(512),
                    "isomiso2avc1mp41".getBytes(StandardCharsets.US_ASCII)));
            // moov is built twice: the chunk offset is known once its size is.
            byte[] moov = moov(sps, pps, samples, timescale, delta, duration, 0);
            int dataOffset = ftyp.length + moov.length + 8;
            moov = moov(sps, pps, samples, timescale, delta, duration, dataOffset);
            ByteArrayOutputStream mdat = new ByteArrayOutputStream();
            for (byte[] s : samples) { mdat.write(s); }
            return concat(ftyp, moov, box("mdat", mdat.toByteArray()));
        }

        private static int clamp(float v) { return Math.max(16, Math.min(235, Math.round(v))); }

        private static float[] yuv(Color c) {
            float r = c.getRed(), g = c.getGreen(), b = c.getBlue();
            return new float[] {
                16 + 0.257f * r + 0.504f * g + 0.098f * b,
                128 - 0.148f * r - 0.291f * g + 0.439f * b,
                128 + 0.439f * r - 0.368f * g - 0.071f * b,
            };
        }

        private static byte[] moov(byte[] sps, byte[] pps, List<byte[]> samples, int timescale, int delta, int duration, int offset) throws IOException {
            byte[] matrix = concat(u32(0x00010000), u32(0), u32(0), u32(0), u32(0x00010000), u32(0), u32(0), u32(0), u32(0x40000000));
            byte[] mvhd = fullBox("mvhd", 0, 0, concat(u32(0), u32(0), u32(timescale), u32(duration), u32(0x00010000), u16(0x0100),
                    new byte[10], matrix, new byte[24], u32(2)));
            byte[] tkhd = fullBox("tkhd", 0, 3, concat(u32(0), u32(0), u32(1), u32(0), u32(duration), new byte[8], u16(0), u16(0), u16(0),
                    u16(0), matrix, u32(16 << 16), u32(16 << 16)));
            byte[] mdhd = fullBox("mdhd", 0, 0, concat(u32(0), u32(0), u32(timescale), u32(duration), u16(0x55C4), u16(0)));
            byte[] hdlr = fullBox("hdlr", 0, 0, concat(u32(0), "vide".getBytes(StandardCharsets.US_ASCII), new byte[12],
                    "VideoHandler\0".getBytes(StandardCharsets.US_ASCII)));
            byte[] vmhd = fullBox("vmhd", 0, 1, concat(u16(0), u16(0), u16(0), u16(0)));
            byte[] dinf = box("dinf", fullBox("dref", 0, 0, concat(u32(1), fullBox("url ", 0, 1, new byte[0]))));
            byte[] avcC = box("avcC", concat(new byte[] {1, 66, (byte) 0xC0, 10, (byte) 0xFF, (byte) 0xE1}, u16(sps.length), sps,
                    new byte[] {1}, u16(pps.length), pps));
            byte[] compressor = new byte[32];
            byte[] avc1 = box("avc1", concat(new byte[6], u16(1), u16(0), u16(0), new byte[12], u16(16), u16(16), u32(0x00480000),
                    u32(0x00480000), u32(0), u16(1), compressor, u16(0x0018), u16(0xFFFF), avcC));
            byte[] stsd = fullBox("stsd", 0, 0, concat(u32(1), avc1));
            byte[] stts = fullBox("stts", 0, 0, concat(u32(1), u32(samples.size()), u32(delta)));
            byte[] stsc = fullBox("stsc", 0, 0, concat(u32(1), u32(1), u32(samples.size()), u32(1)));
            ByteArrayOutputStream sizes = new ByteArrayOutputStream();
            for (byte[] s : samples) { sizes.write(u32(s.length)); }
            byte[] stsz = fullBox("stsz", 0, 0, concat(u32(0), u32(samples.size()), sizes.toByteArray()));
            byte[] stco = fullBox("stco", 0, 0, concat(u32(1), u32(offset)));
            byte[] stbl = box("stbl", concat(stsd, stts, stsc, stsz, stco));
            byte[] minf = box("minf", concat(vmhd, dinf, stbl));
            byte[] mdia = box("mdia", concat(mdhd, hdlr, minf));
            byte[] trak = box("trak", concat(tkhd, mdia));
            return box("moov", concat(mvhd, trak));
        }

        private static byte[] sps() {
            Bits b = new Bits();
            b.u(8, 66).u(8, 0xC0).u(8, 10).ue(0); // profile Baseline, constraint set 0+1, level 1.0, sps id
            b.ue(0).ue(2).ue(1).u(1, 0);           // log2_max_frame_num-4, poc type 2, 1 ref frame, no gaps
            b.ue(0).ue(0).u(1, 1).u(1, 1).u(1, 0).u(1, 0); // 1x1 macroblocks, frame only, direct 8x8, no crop, no VUI
            return b.trailing();
        }

        private static byte[] pps() {
            Bits b = new Bits();
            b.ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0); // ids, CAVLC, 1 slice group, refs, no weights
            b.se(0).se(0).se(0).u(1, 1).u(1, 0).u(1, 0); // qp, qs, chroma offset, deblocking control, no constrained intra
            return b.trailing();
        }

        private static byte[] idrSlice(int index, int y, int u, int v) {
            Bits b = new Bits();
            b.ue(0).ue(7).ue(0).u(4, 0).ue(index % 2); // first mb, I slice, pps 0, frame_num 0, idr_pic_id
            b.u(1, 0).u(1, 0).se(0).ue(1);             // dec_ref_pic_marking, qp delta, deblocking off
            b.ue(25).align();                           // mb_type I_PCM, pcm alignment
            for (int i = 0; i < 256; i++) { b.u(8, y); }
            for (int i = 0; i < 64; i++) { b.u(8, u); }
            for (int i = 0; i < 64; i++) { b.u(8, v); }
            return b.trailing();
        }

        /** A NAL unit (header byte and RBSP with emulation prevention). */
        private static byte[] nal(int header, byte[] rbsp) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(header);
            int zeros = 0;
            for (byte x : rbsp) {
                if (zeros >= 2 && (x & 0xFF) <= 3) {
                    out.write(3);
                    zeros = 0;
                }
                out.write(x);
                zeros = x == 0 ? zeros + 1 : 0;
            }
            return out.toByteArray();
        }

        private static byte[] box(String type, byte[] payload) {
            return concat(u32(payload.length + 8), type.getBytes(StandardCharsets.US_ASCII), payload);
        }

        private static byte[] fullBox(String type, int version, int flags, byte[] payload) {
            return box(type, concat(u32((version << 24) | flags), payload));
        }

        private static byte[] u32(int v) { return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v}; }

        private static byte[] u16(int v) { return new byte[] {(byte) (v >>> 8), (byte) v}; }

        private static byte[] concat(byte[]... parts) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] p : parts) { out.write(p, 0, p.length); }
            return out.toByteArray();
        }

        /** An H.264 bit writer: fixed-width and Exp-Golomb fields. */
        private static final class Bits {
            private final ByteArrayOutputStream out = new ByteArrayOutputStream();
            private int current;
            private int count;

            Bits u(int n, int value) {
                for (int i = n - 1; i >= 0; i--) { bit((value >>> i) & 1); }
                return this;
            }

            Bits ue(int value) {
                int v = value + 1;
                int len = 32 - Integer.numberOfLeadingZeros(v);
                u(len - 1, 0);
                return u(len, v);
            }

            Bits se(int value) { return ue(value <= 0 ? -2 * value : 2 * value - 1); }

            Bits align() {
                while (count != 0) { bit(0); }
                return this;
            }

            byte[] trailing() {
                bit(1);
                align();
                return out.toByteArray();
            }

            private void bit(int b) {
                current = (current << 1) | b;
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }
    }

    /** The catalogue entry's genres as an article has them (name, localizedName). */
    static JsonArray articleGenres(JsonObject game) {
        JsonArray genres = new JsonArray();
        for (JsonElement g : game.getAsJsonArray("genres")) {
            JsonObject genre = new JsonObject();
            genre.addProperty("name", g.getAsString().toLowerCase(Locale.ROOT));
            genre.addProperty("localizedName", g.getAsString());
            genres.add(genre);
        }
        return genres;
    }
}
