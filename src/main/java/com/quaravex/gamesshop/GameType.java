package com.quaravex.gamesshop;

/**
 * The kinds of catalogue games. The order follows the content-type codes of
 * GameTypeHelper.contentTypeOf (1 GAME, 2 ONLINE_GAME, 3 CLOUD_GAME, 4 UNKNOWN), so a code is the
 * ordinal plus one.
 */
public enum GameType {
    GAME, ONLINE_GAME, CLOUD_GAME, UNKNOWN;

    /**
     * The game type of a content-type code (1 to 4).
     */
    public static GameType fromCode(int code) {
        return values()[code - 1];
    }
}
