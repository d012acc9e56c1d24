/*
 * Enum of access levels with a parser that turns a comma-separated list into a queue of matching
 * levels, falling back to NONE.
 */
package com.quaravex.nitro.tools;

import android.text.TextUtils;

import java.util.ArrayDeque;

public enum AccessLevel {
    NONE,
    AUTHENTICATED,
    SUBSCRIBED,
    PASSCODE,
    RESTRICTED,
    GEOLOCATION;

    /**
     * Tokens are compared with enum names case-insensitively and are not trimmed; input order and
     * duplicates are kept. Example: "subscribed,Passcode,foo" gives SUBSCRIBED then PASSCODE,
     * while " passcode" matches nothing.
     */
    public static ArrayDeque parse(String value) {
        String[] tokens = TextUtils.isEmpty(value) ? new String[0] : value.split(",");
        ArrayDeque levels = new ArrayDeque();
        for (String token : tokens) {
            for (AccessLevel accessLevel : values()) {
                if (accessLevel.name().equalsIgnoreCase(token)) {
                    levels.offer(accessLevel);
                }
            }
        }
        if (levels.isEmpty()) {
            levels.offer(NONE);
        }
        return levels;
    }
}
