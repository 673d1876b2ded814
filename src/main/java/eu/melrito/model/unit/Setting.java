/*
 * Stores a unit's display and vehicle settings, three colors, timezone, tank value, currency, fuel
 * type, maximum speed and the motoHours flag, and parcels them in a fixed order.
 */
package eu.melrito.model.unit;

import android.os.Parcel;
import android.os.Parcelable;

public class Setting implements Parcelable {
	public String timezone;
	public Integer lineColor;
	public Integer pointDefColor;
	public Integer pointNotDefColor;
	public Integer fuelType;
	public Double tankValue;
	public String currency;
	public Integer maxSpeed;
	public boolean motoHours;

    public Setting() {
    }

    /**
     * Reads in the write order of writeToParcel, which differs from the field declarations; the
     * boolean comes back true only for 1.
     */
    public Setting(Parcel in) {
        lineColor = in.readInt();
        pointDefColor = in.readInt();
        pointNotDefColor = in.readInt();
        timezone = in.readString();
        tankValue = in.readDouble();
        currency = in.readString();
        fuelType = in.readInt();
        maxSpeed = in.readInt();
        motoHours = in.readInt() == 1 ? true : false;
    }

    public static final Parcelable.Creator<Setting> CREATOR = new Parcelable.Creator<Setting>() {
        public Setting createFromParcel(Parcel in) {
            return new Setting(in);
        }

        public Setting[] newArray(int size) {
            return new Setting[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Integer and Double fields are unboxed by writeInt and writeDouble, so each must be
        // non-null before parceling; only the two strings may be null.
        dest.writeInt(lineColor);
        dest.writeInt(pointDefColor);
        dest.writeInt(pointNotDefColor);
        dest.writeString(timezone);
        dest.writeDouble(tankValue);
        dest.writeString(currency);
        dest.writeInt(fuelType);
        dest.writeInt(maxSpeed);
        dest.writeInt(motoHours ? 1 : 0);
    }
}
