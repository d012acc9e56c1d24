/*
 * Named JSON property holding a Date, which is stored as text under the "value" key and converted
 * by DateTimeUtil in both directions. Type tag and name are handled by the base class.
 */
package json.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import datetime.DateTimeUtil;

public final class DateTimeProperty extends JsonProperty {
    public Date value;

    /**
     * After the base checks the type tag and reads the name, the "value" text is parsed by
     * DateTimeUtil.parse.
     */
    @Override // serialization.JsonSerializable
    public final void read(JSONObject json) throws JSONException {
        super.read(json);
        this.value = DateTimeUtil.parse(json.getString("value"));
    }

    /**
     * value goes to DateTimeUtil.format as it is, including when it is null.
     */
    @Override // serialization.JsonSerializable
    public final void write(JSONStringer stringer) throws JSONException {
        super.write(stringer);
        stringer.key("value").value(DateTimeUtil.format(this.value));
    }

    @Override // json.model.JsonProperty
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj != null && DateTimeProperty.class == obj.getClass()) {
                if (super.equals(obj)) {
                    Date date = this.value;
                    Date otherDate = ((DateTimeProperty) obj).value;
                    // Two null dates count as equal, while a null and a non-null date do not.
                    return date != null ? date.equals(otherDate) : otherDate == null;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override // json.model.JsonProperty
    public final int hashCode() {
        // The base hash is shifted by 31 and a null date adds 0, which keeps equal objects with
        // null dates on the same hash.
        int hashCode = super.hashCode() * 31;
        Date date = this.value;
        return hashCode + (date != null ? date.hashCode() : 0);
    }

    @Override // json.model.JsonProperty
    public final String typeName() {
        return "dateTime";
    }
}
