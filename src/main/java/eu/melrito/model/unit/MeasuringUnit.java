/*
 * Carries four unit labels for distance, volume, speed and consumption and parcels them as
 * strings.
 */
package eu.melrito.model.unit;

import android.os.Parcel;
import android.os.Parcelable;

public class MeasuringUnit implements Parcelable {

	public String volume;
	public String consumption;
	public String distance;
	public String speed;

    public MeasuringUnit() {
    }

    /**
     * Reads distance, volume, speed, consumption, matching writeToParcel; the field declaration
     * order differs and plays no part.
     */
    public MeasuringUnit(Parcel in){
       distance = in.readString();
       volume = in.readString();
       speed = in.readString();
       consumption = in.readString();
    }

    public static final Parcelable.Creator<MeasuringUnit> CREATOR = new Parcelable.Creator<MeasuringUnit>() {
        public MeasuringUnit createFromParcel(Parcel in) {
            return new MeasuringUnit(in);
        }

        public MeasuringUnit[] newArray(int size) {
            return new MeasuringUnit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null labels are carried through, since writeString and readString both accept null.
        dest.writeString(distance);
        dest.writeString(volume);
        dest.writeString(speed);
        dest.writeString(consumption);
    }
}
