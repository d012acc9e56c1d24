package com.quaravex.nitro.model;

/**
 * Content types of search suggestion entries ("contentType"); each has the icon
 * ic_search_suggestions_<name in lower case>.
 */
public enum SearchSuggestionContentType {
    GAME,
    ONLINE_GAME,
    CLOUD_GAME;

    /** The type named by the entry's contentType (case ignored), or null for any other value. */
    public static SearchSuggestionContentType valueFor(String contentType) {
        for (SearchSuggestionContentType type : values()) {
            if (type.name().equalsIgnoreCase(contentType)) {
                return type;
            }
        }
        return null;
    }
}
