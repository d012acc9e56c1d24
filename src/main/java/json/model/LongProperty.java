/*
 * Named JSON property holding a long under the "value" key, with the type tag and name handled by
 * the base class.
 */
package json.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class LongProperty extends JsonProperty {
    public long value;

    /**
     * The base read runs first, so a type mismatch throws before getLong is reached.
     */
    @Override // serialization.JsonSerializable
    public final void read(JSONObject json) throws JSONException {
        super.read(json);
        this.value = json.getLong("value");
    }

    @Override // serialization.JsonSerializable
    public final void write(JSONStringer stringer) throws JSONException {
        super.write(stringer);
        stringer.key("value").value(this.value);
    }

    @Override // json.model.JsonProperty
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj != null && LongProperty.class == obj.getClass()) {
                if (super.equals(obj)) {
                    return this.value == ((LongProperty) obj).value;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override // json.model.JsonProperty
    public final int hashCode() {
        int hashCode = super.hashCode() * 31;
        long v = this.value;
        // Folds the upper 32 bits into the lower ones, as Long.hashCode does. For example, a name
        // hash of 2 with value 5 gives 2 * 31 + 5 = 67.
        return hashCode + ((int) (v ^ (v >>> 32)));
    }

    @Override // json.model.JsonProperty
    public final String typeName() {
        return "long";
    }
}
