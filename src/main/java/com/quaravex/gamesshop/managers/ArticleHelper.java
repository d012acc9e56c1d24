package com.quaravex.gamesshop.managers;

import android.text.TextUtils;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.tools.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
}
