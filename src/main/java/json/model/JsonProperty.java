/*
 * Base for typed, named JSON properties. write emits a "type" tag from typeName followed by the
 * name, and read accepts an object only when its tag equals typeName. Subclasses extend both with
 * their own "value" key. equals and hashCode cover the name and the exact class, and subclasses
 * fold their value in with a factor of 31.
 */
package json.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import serialization.JsonSerializable;

public abstract class JsonProperty implements JsonSerializable {
    public String name;

    @Override // serialization.JsonSerializable
    public void read(JSONObject json) throws JSONException {
        // A wrong tag throws JSONException before name is touched, so a failed read leaves name
        // unchanged.
        if (json.getString("type").equals(typeName())) {
            this.name = json.getString("name");
            return;
        }
        throw new JSONException("Invalid type");
    }

    @Override // serialization.JsonSerializable
    public void write(JSONStringer stringer) throws JSONException {
        // type is written before name, and subclasses call this first and then append their
        // "value" key.
        stringer.key("type").value(typeName());
        stringer.key("name").value(this.name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            // Exact class comparison means properties of different kinds are never equal, even
            // with the same name.
            if (obj != null && getClass() == obj.getClass()) {
                JsonProperty jsonProperty = (JsonProperty) obj;
                String ownName = this.name;
                String otherName = jsonProperty.name;
                return ownName != null ? ownName.equals(otherName) : otherName == null;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String ownName = this.name;
        // A null name hashes to 0, which agrees with equals, where two null names are equal.
        if (ownName != null) {
            return ownName.hashCode();
        }
        return 0;
    }

    public abstract String typeName();
}
