package cz.solledor.nil.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import libs.org.json.JSONArray;

/**
 * JavaSerialization for JSONArray objects, which implements Serializable.
 */
public class SerializableJSONArray implements Serializable {

    /**
     * JSONArray is not serializable, so the field is transient and sent as its string form.
     */
    public transient JSONArray jsonArray;

    /**
     * Constructor.
     */
    public SerializableJSONArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        // An array written as null comes back as "", which is read back as null.
        String json = (String) stream.readObject();
        this.jsonArray = json.isEmpty() ? null : new JSONArray(json);
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        // Write and read order must match: default fields first, then the JSON string.
        stream.writeObject(this.jsonArray != null ? this.jsonArray.toString() : "");
    }

    /**
     * @return JSON array
     */
    public JSONArray getJSONArray() {
        return this.jsonArray;
    }
}
