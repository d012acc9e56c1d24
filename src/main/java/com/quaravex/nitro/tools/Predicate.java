package com.quaravex.nitro.tools;

/** A test on one value. */
public interface Predicate<T> {
    boolean test(T t);
}
