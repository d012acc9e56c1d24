package com.quaravex.nitro.interfaces;

/**
 * Observer of a com.quaravex.nitro.tools.Property: called with the new value.
 */
public interface Observing<T> {
    void onUpdate(T newValue);
}
