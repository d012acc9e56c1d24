/*
 * Bridges logging between the native core and the Java console and file loggers. Core messages
 * arrive through logCallback, which maps their numeric level and domain name to Java values,
 * writes them to both loggers and recomputes the callback level. That level is the lower of the
 * console and file levels in LogLevel's ordering. It is kept in CALLBACK_LEVEL and sent to the
 * core by setCoreCallbackLevel, either at once or later on the default executor through h_2 kind
 * 0, which calls a(). Each getAndSet comparison skips the native call when the level did not
 * change.
 */
package com.couchbase.lite.internal.core;

import java.util.concurrent.atomic.AtomicReference;

import fn.Listener;
import lite.DataLogDomain;
import lite.Log;
import app.couchbase.trusted.LogHandler;
import lite.LogLevel;
import lite.LogRegistry;
import lite.Logger;
import mapping.LogMappings;
import runtime.LiteRuntime;

public final class C4Log {
    /**
     * Holds the level last stored for the core callback. It starts at NONE, so a first computed
     * level of NONE returns early without any native call.
     */
    private static final AtomicReference<LogLevel> CALLBACK_LEVEL =
        new AtomicReference<>(LogLevel.NONE);

    // log callback listeners

    private static volatile Listener<RawLog> rawListener;

    private C4Log() {}

    //---------------------------------------------
    // native methods
    //---------------------------------------------

    public static native void log(String domainName, int level, String message);

    public static native int getLevel(String domainName);

    private static native void setLevel(String domainName, int level);

    public static native int getBinaryFileLevel();

    public static native void setBinaryFileLevel(int level);

    public static native void writeToBinaryFile(
        String path,
        int level,
        int maxRotateCount,
        long maxSize,
        boolean usePlaintext,
        String header);

    private static native void setCallbackLevel(int level);

    //---------------------------------------------
    // static methods
    //---------------------------------------------

    public static void registerListener(Listener<RawLog> listener) { }

    /**
     * Merges the given console level with the level of the current file handler, and asks the core
     * to change only when the merged level differs from the stored one. For example, if DEBUG is
     * stored and DEBUG is computed again, it returns with no native call.
     */
    public static void setCallbackLevel(LogLevel level) {
        final LogLevel callbackLevel = getCallbackLevel(level, (LogHandler) LogRegistry.log.file);
        if (CALLBACK_LEVEL.getAndSet(callbackLevel) == callbackLevel) {
            return;
        }
        setCoreCallbackLevel();
    }

    /**
     * Pushes the current callback level down to the core
     */
    public static void a() {
        setCoreCallbackLevel();
    }

    /**
     * Unlike setCallbackLevel, stores the level as given, without merging in the file level, and
     * pushes it to the core even when it is unchanged.
     */
    public static void forceCallbackLevel(LogLevel level) {
        CALLBACK_LEVEL.set(level);
        setCoreCallbackLevel();
    }

    /**
     * A null or empty domain list does nothing; otherwise every listed domain is given the same
     * native level, one at a time.
     */
    public static void setLevels(int level, String... domains) {
        if ((domains != null) && (domains.length > 0)) {
            for (String domain: domains) { setLevel(domain, level); }
        }
    }

    public static LogLevel getCallbackLevel() {
        return CALLBACK_LEVEL.get();
    }

    /**
     * Receives the core's domain name and numeric code. Unknown codes fall back to INFO and
     * unknown domain names fall back to DATABASE before the message reaches the loggers.
     */
    public static void logCallback(
        String cDomain,
        int cLevel,
        String msg) {
        // Log to the console and file loggers
        LogLevel logLevel = LogMappings.LEVELS_BY_CODE.get(cLevel);
        if (logLevel == null) { logLevel = LogLevel.INFO; }

        DataLogDomain domain = LogMappings.DOMAINS_BY_NAME.get(cDomain);
        if (domain == null) { domain = DataLogDomain.DATABASE; }

        final Log log = LogRegistry.log;
        LiteRuntime.requireInit("Console logging not initialized");
        final Logger logger = (Logger) log.console;
        logger.log(logLevel, domain, msg);

        final LogHandler logHandler = (LogHandler) log.file;
        // The file logger is optional. A null handler is skipped, and the callback level below
        // then follows the console level alone.
        if (logHandler != null) { logHandler.log(logLevel, domain, msg); }

        // A changed callback level is pushed down to the core on the default executor
        final LogLevel callbackLevel = getCallbackLevel(logger.level, logHandler);
        if (CALLBACK_LEVEL.getAndSet(callbackLevel) == callbackLevel) { return; }

        // The push is not made inline but deferred to the default executor; a() reads
        // CALLBACK_LEVEL when it runs, so the value stored at that moment is what gets sent.
        LiteRuntime.getExecutionService().getDefaultExecutor().execute(new h_2(0));
    }

    /**
     * Maps the stored level to its core code; a level with no entry in CODES_BY_LEVEL is sent as
     * code 2.
     */
    private static void setCoreCallbackLevel() {
        final LogLevel coreCallbackLevel = CALLBACK_LEVEL.get();

        final Integer callbackLevel = LogMappings.CODES_BY_LEVEL.get(coreCallbackLevel);
        C4Log.setCallbackLevel((callbackLevel != null) ? callbackLevel : 2);
    }

    /**
     * Returns whichever level sorts first in LogLevel's order, and the handler's level wins a tie.
     * With no handler, the console level is returned unchanged.
     */
    private static LogLevel getCallbackLevel(LogLevel consoleLevel, LogHandler handler) {
        if (handler == null) { return consoleLevel; }

        final LogLevel logHandlerLevel = handler.getLevel();

        return (logHandlerLevel.compareTo(consoleLevel) <= 0) ? logHandlerLevel : consoleLevel;
    }

    /**
     * An immutable triple of domain name, numeric level and message, kept in raw form rather than
     * mapped to Java log types; toString gives output such as RawLog{DB/1: opened}.
     */
    public static class RawLog {
        public final String domain;
        public final int level;
        public final String message;

        public RawLog(String domain, int level, String message) {
            this.domain = domain;
            this.level = level;
            this.message = message;
        }

        @Override
        public final String toString() { return "RawLog{" + domain + "/" + level + ": " + message + "}"; }
    }
}
