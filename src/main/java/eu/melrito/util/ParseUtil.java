/*
 * Turns positional JSON arrays from the server into model objects: a UserPoint from ten fixed
 * indexes, a list of UserPointValue pairs from nested arrays, and a Position.
 */
package eu.melrito.util;

import eu.melrito.model.Position;
import eu.melrito.model.UserPoint;
import eu.melrito.model.UserPointValue;

import java.util.ArrayList;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

public abstract class ParseUtil {
    public static UserPoint parseUserPoint(JSONArray jsonArray) {
        UserPoint point = new UserPoint();
        point.setId(jsonArray.getInt(0));
        point.setName(jsonArray.getString(1));
        point.setDescription(jsonArray.getString(2));
        point.setCity(jsonArray.getString(3));
        point.setStreet(jsonArray.getString(4));
        point.setStreetNumber(jsonArray.getString(5));
        point.setZip(jsonArray.getString(6));
        point.setPoiId(jsonArray.getInt(7));
        point.setShowMode(jsonArray.getInt(8));
        point.setRadius(jsonArray.getInt(9));
        return point;
    }

    public static ArrayList parsePoiList(JSONArray jsonArray) throws JSONException {
        ArrayList poiList = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element must itself be a JSONArray, or the cast throws ClassCastException. Its
            // first two entries become the value's two strings.
            JSONArray jArr = (JSONArray) jsonArray.get(i);
            poiList.add(new UserPointValue(jArr.getString(0), jArr.getString(1)));
        }
        return poiList;
    }

    public static Position parsePosition(JSONArray jsonArray) {
        Position position = new Position();
        // Index 0 is read outside the try, so a missing time propagates. Later fields stop at the
        // first failure and keep their defaults; e.g. a non-numeric index 2 leaves name set but
        // id, defined, lat and lng unset.
        position.time = jsonArray.getInt(0);
        try {
            position.name = jsonArray.getString(1);
            position.id = jsonArray.getInt(2);
            // defined is true only for an id above zero.
            position.defined = jsonArray.getInt(2) > 0 ? true : false;
            position.lat = jsonArray.getDouble(3);
            position.lng = jsonArray.getDouble(4);
        } catch (JSONException ignored) {
        }
        return position;
    }
}
