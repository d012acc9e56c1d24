/*
 * Named JSON property holding a double under the "value" key, with the type tag and name handled
 * by the base class.
 */
package json.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class DoubleProperty extends JsonProperty {
    public double value;

    @Override // serialization.JsonSerializable
    public final void read(JSONObject json) throws JSONException {
        super.read(json);
        this.value = json.getDouble("value");
    }

    @Override // serialization.JsonSerializable
    public final void write(JSONStringer stringer) throws JSONException {
        super.write(stringer);
        stringer.key("value").value(this.value);
    }

    /**
     * Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps equals
     * in line with the bit-based hash below.
     */
    @Override // json.model.JsonProperty
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj != null && DoubleProperty.class == obj.getClass()) {
                if (super.equals(obj)) {
                    return Double.compare(((DoubleProperty) obj).value, this.value) == 0;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override // json.model.JsonProperty
    public final int hashCode() {
        int hashCode = super.hashCode();
        // Folds the 64-bit IEEE bits into an int by XORing the high half into the low half, the
        // same scheme Double.hashCode uses.
        long doubleToLongBits = Double.doubleToLongBits(this.value);
        return (hashCode * 31) + ((int) (doubleToLongBits ^ (doubleToLongBits >>> 32)));
    }

    @Override // json.model.JsonProperty
    public final String typeName() {
        return "double";
    }
}
