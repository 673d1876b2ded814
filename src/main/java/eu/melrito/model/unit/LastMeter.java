/*
 * Holds the latest readings reported for a unit, mostly as preformatted strings plus three integer
 * counters, and moves them between Android components as a Parcel. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them, twelve strings first and then three
 * ints, because a Parcel carries no field names.
 */
package eu.melrito.model.unit;

import android.os.Parcel;
import android.os.Parcelable;

public class LastMeter implements Parcelable {
	public Integer totalDistance;
	public String batteryVoltage;
	public String temperature;
	public String temperatureOut;
	public String temperatureIn;
	public String pressureOut;
	public String temperatureSet;
	public String pressureIn;
	public String humidity;
	public String temperaturePt100;
	public Integer monthDistance;
	public String light;
	/**
	 * Defaults to 0, so a freshly built instance already has a value here; the other two Integer
	 * counters start as null.
	 */
	public Integer time = 0;
	public String altitude;
	public String pressure;

    public LastMeter(){

    }

    /**
     * Reads in the same sequence writeToParcel uses; reordering either side, or adding a field to
     * only one of them, shifts every later value into the wrong field.
     */
    public LastMeter(Parcel in) {
        altitude = in.readString();
        temperature = in.readString();
        temperaturePt100 = in.readString();
        pressure = in.readString();
        light = in.readString();
        humidity = in.readString();
        temperatureIn = in.readString();
        temperatureOut = in.readString();
        temperatureSet = in.readString();
        pressureIn = in.readString();
        pressureOut = in.readString();
        batteryVoltage = in.readString();
        totalDistance = in.readInt();
        monthDistance = in.readInt();
        time = in.readInt();
    }

    public static final Parcelable.Creator<LastMeter> CREATOR = new Parcelable.Creator<LastMeter>() {
        public LastMeter createFromParcel(Parcel in) {
            return new LastMeter(in);
        }

        public LastMeter[] newArray(int size) {
            return new LastMeter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(altitude);
        dest.writeString(temperature);
        dest.writeString(temperaturePt100);
        dest.writeString(pressure);
        dest.writeString(light);
        dest.writeString(humidity);
        dest.writeString(temperatureIn);
        dest.writeString(temperatureOut);
        dest.writeString(temperatureSet);
        dest.writeString(pressureIn);
        dest.writeString(pressureOut);
        dest.writeString(batteryVoltage);
        // writeInt takes a primitive, so totalDistance, monthDistance and time are unboxed here
        // and must be non-null before the object is parceled.
        dest.writeInt(totalDistance);
        dest.writeInt(monthDistance);
        dest.writeInt(time);
    }
}
