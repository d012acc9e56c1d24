/*
 * Mutable array wrapper; the list constructor replaces any existing contents of the inherited
 * internal array with serialized copies of the given items, all while holding the inherited lock.
 */
package app.couchbase.trusted;

import app.util.AppUtils;
import java.util.List;

public final class MutableArray extends BaseArray {

    public MutableArray(model.MValue data, model.MCollection flags) {
        super(data, flags);
    }

    public MutableArray(model.MArray globalTable) { super(globalTable); }

    public MutableArray(List<Object> data) {
        synchronized (lock) {
            model.MArray core = internalArray;
            // The mutability check runs before anything changes, so a read-only array throws with
            // its contents untouched.
            if (!core.mutable) {
                throw new IllegalStateException("Cannot clear items in a non-mutable MArray");
            }

            // mutate is called only when there is something to clear; an already empty array skips
            // it.
            if (!core.values.isEmpty()) {
                core.mutate();
                core.values.clear();
            }

            for (Object item : data) {
                if (item == this) {
                    throw new IllegalArgumentException("Arrays cannot ba added to themselves");
                }
                // Each item passes through AppUtils.serializeValue before it is appended; if one
                // fails, the items before it stay appended.
                internalArray.append(AppUtils.serializeValue(item));
            }
        }
    }
}
