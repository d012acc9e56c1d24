/*
 * An AutoCloseable whose close and finalize both throw NullPointerException; finalize still runs
 * the superclass finalizer through its finally block.
 */
package com.couchbase.lite.internal.core;

public class a_2 implements AutoCloseable {
    @Override
    public final void finalize() throws Throwable {
        try {
            throw new NullPointerException();
        }
        finally {
            super.finalize();
        }
    }

    @Override
    public final void close() {
      throw new NullPointerException();
    }
}
