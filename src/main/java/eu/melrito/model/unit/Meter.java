/*
 * Pairs an icon resource id with a display value and parcels both, the int first and then the
 * string.
 */
package eu.melrito.model.unit;

import android.os.Parcel;
import android.os.Parcelable;

public class Meter implements Parcelable {
    public Integer iconId;
    public String value;

    public Meter(Integer iconId, String value) {
        this.iconId = iconId;
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    /**
     * Reads iconId then value, the order writeToParcel writes them.
     */
    public Meter(Parcel in) {
        iconId = in.readInt();
        value = in.readString();
    }

    public static final Parcelable.Creator<Meter> CREATOR = new Parcelable.Creator<Meter>() {
        public Meter createFromParcel(Parcel in) {
            return new Meter(in);
        }

        public Meter[] newArray(int size) {
            return new Meter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes iconId, so a Meter must hold a non-null icon id before it is parceled.
        dest.writeInt(iconId);
        dest.writeString(value);
    }
}
