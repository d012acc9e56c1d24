/*
 * Named JSON property holding a boolean, stored under the "value" key after the type tag and name
 * that the base class handles.
 */
package json.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class BooleanProperty extends JsonProperty {
    public boolean value;

    /**
     * The base read checks the type tag and sets the name first, so a mismatched tag throws before
     * value is read.
     */
    @Override // serialization.JsonSerializable
    public final void read(JSONObject json) throws JSONException {
        super.read(json);
        this.value = json.getBoolean("value");
    }

    @Override // serialization.JsonSerializable
    public final void write(JSONStringer stringer) throws JSONException {
        super.write(stringer);
        stringer.key("value").value(this.value);
    }

    /**
     * Only an object of exactly this class, with an equal name and the same boolean, compares
     * equal.
     */
    @Override // json.model.JsonProperty
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj != null && BooleanProperty.class == obj.getClass()) {
                if (super.equals(obj)) {
                    return this.value == ((BooleanProperty) obj).value;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Example: a name hash of 10 with value true gives 10 * 31 + 1 = 311.
     */
    @Override // json.model.JsonProperty
    public final int hashCode() {
        return super.hashCode() * 31 + (this.value ? 1 : 0);
    }

    @Override // json.model.JsonProperty
    public final String typeName() {
        return "boolean";
    }
}
