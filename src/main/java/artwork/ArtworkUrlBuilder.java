package artwork;

import com.quaravex.gamesshop.managers.ArticleHelper;

import java.util.Map;

/**
 * Artwork and entity-type lookups on article maps for the framework's templates and click
 * handlers; the rules themselves live in ArticleHelper.
 */
public final class ArtworkUrlBuilder {

    private ArtworkUrlBuilder() {
    }

    /**
     * The URL of the article's first "additionalArtworks" entry of artworkClass whose width/height
     * ratio lies between minRatio and maxRatio, sized to width; null when there is none.
     */
    public static String buildArtworkUrl(Map<String, ?> article, String artworkClass, float minRatio, float maxRatio, int width) {
        return ArticleHelper.getArtworkUrl(article, artworkClass, minRatio, maxRatio, width);
    }

    /**
     * The same artwork choice for a carousel item.
     */
    public static String pickImageUrl(Map<String, ?> item, String artworkClass, float minRatio, float maxRatio, int width) {
        return buildArtworkUrl(item, artworkClass, minRatio, maxRatio, width);
    }

    /**
     * The entity type the gateway's article flags (like) use for the article.
     */
    public static String fromMap(Map<String, ?> article) {
        return ArticleHelper.getArticleType(article);
    }
}
