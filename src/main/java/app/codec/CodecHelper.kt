package app.codec

import android.os.Bundle
import android.util.Log
import events.EventBuilder
import java.util.Locale

/**
 * The project's logging facade: a tagged android.util.Log wrapper gated by [logLevel]
 * (android.util.Log priorities; a message is written when its priority is at least [logLevel]).
 * MainApplication sets [tag] and [logLevel] from the settings (0 = everything, 10 = nothing).
 */
object CodecHelper {

    @JvmField
    var tag: String = "Nitro"

    @JvmField
    var logLevel: Int = 10

    private fun format(format: String?, args: Array<out Any?>): String =
        if (args.isEmpty()) format.toString() else String.format(Locale.US, format.toString(), *args)

    @JvmStatic
    fun logDebug(message: String?) {
        if (logLevel <= Log.DEBUG) Log.d(tag, message.toString())
    }

    @JvmStatic
    fun logDebugFormatted(format: String?, vararg args: Any?) {
        if (logLevel <= Log.DEBUG) Log.d(tag, format(format, args))
    }

    @JvmStatic
    fun logInfo(format: String?, vararg args: Any?) {
        if (logLevel <= Log.INFO) Log.i(tag, format(format, args))
    }

    @JvmStatic
    fun logWarning(message: String?) {
        if (logLevel <= Log.WARN) Log.w(tag, message.toString())
    }

    @JvmStatic
    fun logWarningFormatted(format: String?, vararg args: Any?) {
        if (logLevel <= Log.WARN) Log.w(tag, format(format, args))
    }

    @JvmStatic
    fun logWarningWithException(message: String?, throwable: Throwable?) {
        if (logLevel <= Log.WARN) Log.w(tag, message.toString(), throwable)
    }

    @JvmStatic
    fun logError(message: String?) {
        if (logLevel <= Log.ERROR) Log.e(tag, message.toString())
    }

    @JvmStatic
    fun logErrorFormatted(format: String?, vararg args: Any?) {
        if (logLevel <= Log.ERROR) Log.e(tag, format(format, args))
    }

    @JvmStatic
    fun logErrorWithException(throwable: Throwable?, format: String?, vararg args: Any?) {
        if (logLevel <= Log.ERROR) Log.e(tag, format(format, args), throwable)
    }

    @JvmStatic
    fun logErrorWithThrowable(message: String?, throwable: Throwable?) {
        if (logLevel <= Log.ERROR) Log.e(tag, message.toString(), throwable)
    }

    // The same calls under the other names that callers use.

    @JvmStatic
    fun logWarning(message: String?, throwable: Throwable?) = logWarningWithException(message, throwable)

    @JvmStatic
    fun logErrorMessage(message: String?) = logError(message)

    @JvmStatic
    fun logException(message: String?, throwable: Throwable?) = logErrorWithThrowable(message, throwable)

    @JvmStatic
    fun codecLogError(message: String?) = logError(message)

    @JvmStatic
    fun codecLogErrorFormatted(format: String?, vararg args: Any?) = logErrorFormatted(format, *args)

    /**
     * Builds an analytics event (type 1 = page view, 2 = event) for `.publish(priority)`;
     * [block] adds further properties to the event's Bundle.
     */
    @JvmStatic
    @JvmOverloads
    fun buildMessage(
        type: Int,
        label: String?,
        category: String?,
        action: String?,
        value: String?,
        block: (Bundle) -> Unit = {}
    ): EventBuilder = EventBuilder.create(type, label, category, action, value, block)

    @JvmStatic
    fun log(message: String?) = logDebug(message)

    /** Debug message prefixed with the caller's class name (used by the analytics clients). */
    @JvmStatic
    fun Any.log(message: String?) {
        logDebug("${javaClass.simpleName}: $message")
    }
}
