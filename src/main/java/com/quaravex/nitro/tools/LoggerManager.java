package com.quaravex.nitro.tools;

import app.codec.CodecHelper;

/**
 * The logging calls of the app's managers, written against the logging facade CodecHelper
 * (format strings with arguments, as String.format).
 */
public final class LoggerManager {

    private LoggerManager() {
    }

    public static void debug(String format, Object... args) {
        CodecHelper.logDebugFormatted(format, args);
    }

    public static void info(String format, Object... args) {
        CodecHelper.logInfo(format, args);
    }

    public static void warn(String format, Object... args) {
        CodecHelper.logWarningFormatted(format, args);
    }

    public static void error(String format, Object... args) {
        CodecHelper.logErrorFormatted(format, args);
    }
}
