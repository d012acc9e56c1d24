package com.quaravex.nitro.tools;

import android.text.TextUtils;

import java.util.regex.Matcher;

public final class TextHelper {

    static {
        "0123456789ABCDEF".toCharArray();
    }

    /**
     * Whether a string is empty, null or the text "null".
     *
     * @param input - The string to assess.
     * @return {@code true} if the string is null, empty or equals "null".
     */
    public static boolean isEmptyOrNull(String input) {
        // The check is case-sensitive, so "NULL" or " null" counts as text.
        return TextUtils.isEmpty(input) || "null".equals(input);
    }

    /**
     * Build html page from message and styling data.
     *
     * @param message         - The message.
     * @param fontPath        - The font path.
     * @param textSize        - The text size.
     * @param lineSpacingSize - The line spacing size.
     * @param backgroundColor - The background color.
     * @return A html page.
     */
    public static String buildHtmlPage(String message, String fontPath, String textSize, String lineSpacingSize, String backgroundColor) {
        String defaultHtml = "<style type=\"text/css\">" +
                "@font-face { font-family: font_name; src: url(\"file:///android_asset/font_path\") } " +
                "div { font-family: font_name; font-size: font_sizepx; line-height: line_spacingpx; } " +
                "</style>" + "<body style=\"background-color: background_color\">" + "<div>message</div></body>";

        String fontFileStartName = "/";
        String fontFileEndName = ".ttf";
        // Example: "fonts/Roboto.ttf" gives "Roboto" as the font family. With no '/' the name
        // starts at index 0. With no ".ttf" the end index is -1 and substring throws.
        int startIndex = fontPath.lastIndexOf(fontFileStartName) + 1;
        int endIndex = fontPath.lastIndexOf(fontFileEndName);
        String className = fontPath.substring(startIndex, endIndex);

        // Values are quoted as regex replacement strings, so "$" and "\" in them stay literal. The
        // message goes last so its own words are not rewritten by the other replacements.
        return defaultHtml.replaceAll("font_name", Matcher.quoteReplacement(className))
                .replaceAll("font_path", Matcher.quoteReplacement(fontPath))
                .replaceAll("font_size", Matcher.quoteReplacement(textSize))
                .replaceAll("line_spacing", Matcher.quoteReplacement(lineSpacingSize))
                .replaceAll("background_color", Matcher.quoteReplacement(backgroundColor))
                .replaceAll("message", Matcher.quoteReplacement(message));
    }
}
