package app.eval;

import java.io.PrintStream;

/**
 * Prints stack traces to a {@link PrintStream}.
 */
public final class StackTracePrinter extends android.support.v4.media.a_2 {

    @Override
    public final void K(Exception exception, PrintStream printStream)
    {
        // Writes the full trace, including the cause chain, to the given stream.
        exception.printStackTrace(printStream);
    }
}
