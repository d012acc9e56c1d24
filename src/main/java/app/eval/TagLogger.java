package app.eval;

import android.annotation.SuppressLint;
import android.util.Log;

/**
 * Sends warnings and errors to the registered delegate, or else to logcat, and to the log sink.
 */
@Deprecated
public final class TagLogger {
  /**
   * Volatile; each method reads it into a local so the null check and the call see the same sink.
   */
  public static volatile core.LogSink logger1 = new logging.DefaultLogSink();

  /**
   * Send an warning log message.
   *
   * @param msg the message to send.
   */
  @SuppressLint("LogTagMismatch")
  public static void warn(String msg) {
    core.LogSink logger = null;

    diagnostics.LogDelegate dataLayerClient = LoggingState.delegate;

    // A registered delegate replaces logcat output; logcat is used only at log level 2 or lower.
    if (dataLayerClient != null) {
      dataLayerClient.warn(msg);
    } else if (logger1 != null && logger1.getLogLevel() <= 2) {
      Log.w((String) Flags.logTag.value, msg);
    }

    // The sink receives the message whether or not a delegate handled it.
    logger = logger1;
    if (logger != null) {
      logger.warn(msg);
    }

  }

  /**
   * Send an error log message.
   *
   * @param msg the message to send.
   */
  @SuppressLint("LogTagMismatch")
  public static void error(Object obj, String msg) {
    core.LogSink logger = null;

    diagnostics.LogDelegate dataLayerClient = LoggingState.delegate;
    if (dataLayerClient != null) {
      dataLayerClient.error(obj, msg);
    } else if (logger1 != null && logger1.getLogLevel() <= 3) {
      String objString = "";
      if (obj != null) {
        String objStringToAppend = String.valueOf(obj);
        objString = new StringBuilder(1 + objStringToAppend.length() + msg.length())
            .append(msg)
            .append(":")
            .append(objStringToAppend)
            .toString();
      } else {
        objString = msg;
      }

      Log.e((String) Flags.logTag.value, objString);
    }

    logger = logger1;
    if (logger != null) {
      // The sink gets msg alone; obj is not passed on.
      logger.error(msg);
    }

  }
}
