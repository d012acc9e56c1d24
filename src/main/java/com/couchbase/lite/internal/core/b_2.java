/*
 * accept hands a Long handle to C4BlobStore.ManagedC4BlobStore.y when the kind is 0 and to
 * C4QueryEnumerator.v otherwise. apply ignores the kind and returns C4Document.A of the handle.
 */
package com.couchbase.lite.internal.core;

public final class b_2 implements fn.Consumer, fn.Function {
    public final int e;

    public b_2(int kind) {
        this.e = kind;
    }

    @Override
    public final void accept(Object o) {
        switch (e) {
            case 0:
                C4BlobStore.ManagedC4BlobStore.y((Long) o);
                break;

            default:
                C4QueryEnumerator.v((Long) o);
                break;
        }
    }

    @Override
    public final Object apply(Object o) {
        return C4Document.A((Long) o);
    }
}
