/*
 * A tracker event made of a timestamp and a numeric type, built from a JSON row or from a Parcel.
 * Its text and icon are resources looked up by name from the type number, so a new type needs
 * resources named after that number.
 */
package eu.melrito.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import libs.org.json.JSONArray;

import nv.logistic.R;

public class TrackerEvent implements Parcelable {
    public Integer timestamp;
    public Integer type;

    public TrackerEvent(Parcel parcel) {
        timestamp = parcel.readInt();
        type = parcel.readInt();
    }

    /**
     * The row holds the timestamp at index 0 and the type at index 1.
     */
    public TrackerEvent(JSONArray row) {
        timestamp = row.getInt(0);
        type = row.getInt(1);
    }

    public static final Parcelable.Creator<TrackerEvent> CREATOR = new Creator() {
        public TrackerEvent createFromParcel(Parcel in) {
            return new TrackerEvent(in);
        }

        public TrackerEvent[] newArray(int size) {
            return new TrackerEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescription(Context context) {

        String resName = "tracker_event_" + type.toString();
        // getIdentifier returns 0 when no string with a name such as tracker_event_5 exists;
        // getString(0) then throws Resources.NotFoundException and the generic unknown-type text
        // is used instead.
        int resID = context.getResources().getIdentifier(resName, "string", context.getPackageName());

        String description;
        try {
            description = context.getString(resID);
        } catch (Resources.NotFoundException e) {
            description = context.getString(R.string.tracker_event_unknown_type);
        }

        return description;
    }

    public Drawable getIcon(Context context) {
        Drawable icon;
        String resName = "ic_tracker_event_" + type.toString();
        int resID = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());

        // A missing drawable yields null rather than an exception, so callers must handle a null
        // icon.
        try {
            icon = context.getResources().getDrawable(resID);
        } catch (Resources.NotFoundException e) {
            icon = null;
        }
        return icon;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Both Integer fields are unboxed here, so they must be non-null; the order matches the Parcel
     * constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(timestamp);
        dest.writeInt(type);
    }

}
