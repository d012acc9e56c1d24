package com.quaravex.gamesshop.managers;

import android.text.TextUtils;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers over the games article, wallet item and purchase option maps.
 */
public final class ArticleHelper {

    private ArticleHelper() {
    }

    /**
     * True for an article the user owns: it carries the id of its wallet entry.
     */
    public static boolean isInWallet(HashMap<String, Object> article) {
        return article != null && article.get("walletArticleId") != null
                && !TextUtils.isEmpty(String.valueOf(article.get("walletArticleId")));
    }

    /**
     * True for a purchase option whose price "amount" is zero.
     */
    public static boolean isFreeOption(HashMap<String, Object> option) {
        if (option == null || option.get("amount") == null) return false;
        try {
            return new BigDecimal(String.valueOf(option.get("amount"))).signum() == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True when the "purchase" options of a payment options answer include a free one.
     */
    public static boolean hasFreePurchaseOption(HashMap<String, Object> paymentOptions) {
        if (paymentOptions == null || !(paymentOptions.get("purchase") instanceof List)) return false;
        for (Object option : (List) paymentOptions.get("purchase")) {
            if (option instanceof HashMap && isFreeOption((HashMap<String, Object>) option)) return true;
        }
        return false;
    }

    /**
     * True for an article flagged "free" by the catalogue, whatever its payment options.
     */
    public static boolean isFreeArticle(HashMap<String, Object> paymentOptions, HashMap<String, Object> article) {
        return article != null && Utils.toBoolean(article.get("free"));
    }

    /**
     * A wallet item is stored as an article: it gets the state of a wallet article (installed or
     * downloadable).
     */
    public static void normalizeArticle(HashMap<String, Object> walletItem) {
        walletItem.put("articleState", Library.stateManager.getWalletArticleState(walletItem));
    }

    /**
     * The price entries of an article ("prices": each with amount, currency and businessModel);
     * an empty list when it has none.
     */
    public static ArrayList<HashMap<String, Object>> getArticleItems(HashMap<String, Object> article) {
        Object prices = article == null ? null : article.get("prices");
        return prices instanceof List ? new ArrayList<>((List<HashMap<String, Object>>) prices) : new ArrayList<>();
    }

    /**
     * True for a game that offers in-app purchases ("hasInAppPurchases").
     */
    public static boolean isPremiumArticle(HashMap<String, Object> article) {
        return article != null && Utils.toBoolean(article.get("hasInAppPurchases"));
    }

    /**
     * True for a wallet item bought to own (a DOWNLOAD_TO_OWN business model).
     */
    public static boolean isDtoWalletItem(HashMap<String, Object> walletItem) {
        if (walletItem == null) return false;
        String businessModel = Utils.findStringRecursive("businessModel", walletItem);
        return businessModel != null && businessModel.startsWith("DOWNLOAD_TO_OWN");
    }

    /**
     * True for a wallet item that still holds a valid licence ("validLicenses" not empty).
     */
    public static boolean isPlayableWallet(HashMap<String, Object> walletItem) {
        Object licenses = walletItem == null ? null : walletItem.get("validLicenses");
        return licenses instanceof List && !((List) licenses).isEmpty();
    }

    /**
     * True for a landscape artwork: its "width" is at least its "height". False when either is
     * missing or not a number.
     */
    public static boolean isWideArtwork(Map<String, ?> artwork) {
        if (artwork == null || artwork.get("width") == null || artwork.get("height") == null) return false;
        try {
            return Double.parseDouble(String.valueOf(artwork.get("width"))) >= Double.parseDouble(String.valueOf(artwork.get("height")));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The entity type the gateway's article flags use for an article: its "contentType".
     */
    public static String getArticleType(Map<String, ?> article) {
        return article == null || article.get("contentType") == null ? null : String.valueOf(article.get("contentType"));
    }

    /**
     * The rating the user gave the article ("userRating"), 0 when there is none.
     */
    public static int getUserRating(Map<String, ?> article) {
        Object rating = article == null ? null : article.get("userRating");
        if (rating == null) return 0;
        try {
            return (int) Double.parseDouble(String.valueOf(rating));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The first entry of the article's "genres" (with "name" and "localizedName"), an empty map
     * when it has none.
     */
    public static HashMap<String, Object> getFirstGenre(Map<String, ?> article) {
        Object genres = article == null ? null : article.get("genres");
        if (genres instanceof List && !((List) genres).isEmpty() && ((List) genres).get(0) instanceof Map) {
            return new HashMap<>((Map<String, Object>) ((List) genres).get(0));
        }
        return new HashMap<>();
    }

    /**
     * Free games carry no marketing badges: true when the article is free or one of its purchase
     * options is.
     */
    public static boolean shouldHideMarketingBadges(HashMap<String, Object> purchaseOptions, HashMap<String, Object> article) {
        return isFreeArticle(purchaseOptions, article) || hasFreePurchaseOption(purchaseOptions);
    }

    /**
     * The artwork itself when it is of artworkClass and its "width"/"height" ratio lies between
     * minRatio and maxRatio, else null.
     */
    public static HashMap<String, Object> getArtwork(Map<String, ?> artwork, String artworkClass, float minRatio, float maxRatio) {
        if (artwork == null || !String.valueOf(artworkClass).equals(String.valueOf(artwork.get("artworkClass")))) return null;
        try {
            double ratio = Double.parseDouble(String.valueOf(artwork.get("width"))) / Double.parseDouble(String.valueOf(artwork.get("height")));
            return ratio >= minRatio && ratio <= maxRatio ? (artwork instanceof HashMap ? (HashMap<String, Object>) artwork : new HashMap<>(artwork)) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The URL of the article's first "additionalArtworks" entry that getArtwork accepts, sized to
     * width (its "templateUrl", else "imageUrl", else "url"); null when there is none.
     */
    public static String getArtworkUrl(Map<String, ?> article, String artworkClass, float minRatio, float maxRatio, int width) {
        Object artworks = article == null ? null : article.get("additionalArtworks");
        if (!(artworks instanceof List)) return null;
        for (Object item : (List) artworks) {
            HashMap<String, Object> artwork = item instanceof Map ? getArtwork((Map<String, ?>) item, artworkClass, minRatio, maxRatio) : null;
            if (artwork == null) continue;
            Object url = artwork.get("templateUrl") != null ? artwork.get("templateUrl")
                    : artwork.get("imageUrl") != null ? artwork.get("imageUrl") : artwork.get("url");
            if (url == null) continue;
            double ratio = Double.parseDouble(String.valueOf(artwork.get("width"))) / Double.parseDouble(String.valueOf(artwork.get("height")));
            return Utils.buildImageUrl(width, (int) Math.round(width / ratio), String.valueOf(url));
        }
        return null;
    }

    /**
     * True for a video that plays from an outside page ("externalLink" true) rather than from its
     * own stream.
     */
    public static boolean hasExternalVideoLink(Map<String, ?> video) {
        return video != null && Utils.toBoolean(video.get("externalLink"));
    }

    /**
     * The index of the screenshot that is the trailer's poster (its "group" is "Video Trailer
     * Poster"), -1 when there is none.
     */
    public static int findTrailerPosterIndex(List<? extends Map<String, ?>> screenshots) {
        if (screenshots == null) return -1;
        for (int i = 0; i < screenshots.size(); i++) {
            if ("Video Trailer Poster".equals(screenshots.get(i).get("group"))) return i;
        }
        return -1;
    }

    /**
     * The translation of an age rating (USK 0, 6, 12, 16, 18), -1 for any other value.
     */
    public static int getAgeRatingResId(int ageRating) {
        switch (ageRating) {
            case 0: return R.string.game_ageRating_0;
            case 6: return R.string.game_ageRating_6;
            case 12: return R.string.game_ageRating_12;
            case 16: return R.string.game_ageRating_16;
            case 18: return R.string.game_ageRating_18;
            default: return -1;
        }
    }
}
