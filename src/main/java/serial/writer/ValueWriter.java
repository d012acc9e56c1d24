/*
 * Chainable writer in which each put returns a ValueWriter, and the PropertyKey forms sit beside
 * deprecated String-named ones.
 */
package serial.writer;

import java.io.IOException;

public interface ValueWriter {
    @Deprecated
    ValueWriter putInt(int value, String name) throws IOException;

    ValueWriter putLong(PropertyKey propertyKey, long value) throws IOException;

    @Deprecated
    ValueWriter putNamedObject(Object value, String name) throws IOException;

    ValueWriter putObject(PropertyKey propertyKey, Object value) throws IOException;
}
