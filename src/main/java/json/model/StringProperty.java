/*
 * Named JSON property holding a String under the "value" key, with the type tag and name handled
 * by the base class.
 */
package json.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class StringProperty extends JsonProperty {
    public String value;

    /**
     * A missing "value" key makes getString throw JSONException, after the base has already set
     * name.
     */
    @Override // serialization.JsonSerializable
    public final void read(JSONObject json) throws JSONException {
        super.read(json);
        this.value = json.getString("value");
    }

    @Override // serialization.JsonSerializable
    public final void write(JSONStringer stringer) throws JSONException {
        super.write(stringer);
        stringer.key("value").value(this.value);
    }

    @Override // json.model.JsonProperty
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj != null && StringProperty.class == obj.getClass()) {
                if (super.equals(obj)) {
                    String text = this.value;
                    String otherText = ((StringProperty) obj).value;
                    // Two null values count as equal, while a null and a non-null value do not.
                    return text != null ? text.equals(otherText) : otherText == null;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override // json.model.JsonProperty
    public final int hashCode() {
        // A null value adds 0 to the shifted name hash, so it matches the null handling in equals.
        int hashCode = super.hashCode() * 31;
        String text = this.value;
        return hashCode + (text != null ? text.hashCode() : 0);
    }

    @Override // json.model.JsonProperty
    public final String typeName() {
        return "string";
    }
}
