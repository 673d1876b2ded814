package eu.melrito.model.unit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SOS state and battery level of a tracker, passed between components as a Parcelable.
 */
public class Info implements Parcelable {

	/**
	 * 0 none, 1 active alarm, 2 and 3 an older alarm.
	 */
	public int sos = 0;
	/**
	 * Percent 0..100; -1 means the level is unknown.
	 */
	public int batteryLevel = -1;

	/**
	 * Starts with no alarm and an unknown battery level: sos 0, batteryLevel -1.
	 */
	public Info() {
	}

	/**
	 * Read order must mirror writeToParcel.
	 */
	public Info(Parcel in) {
		sos = in.readInt();
		batteryLevel = in.readInt();
	}

	public static final Parcelable.Creator<Info> CREATOR = new Parcelable.Creator<Info>() {
		public Info createFromParcel(Parcel in) {
			return new Info(in);
		}

		public Info[] newArray(int size) {
			return new Info[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// sos is written before batteryLevel; the Parcel constructor reads them back in this
		// order.
		dest.writeInt(sos);
		dest.writeInt(batteryLevel);
	}
}
