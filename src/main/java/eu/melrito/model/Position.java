/*
 * Plain holder for a named, timed point with an id, a defined flag and coordinates; every field
 * has a default, so the no-argument constructor yields a zeroed, undefined position.
 */
package eu.melrito.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Position implements Parcelable {

	public Integer time = 0;

	public String name = "";

	public Integer id = 0;

	public Boolean defined = false;

	public double lat = 0;

	public double lng = 0;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// The defined flag is left out of this text.
		return "Position{" + "time=" + time + ", name='" + name + '\'' + ", id=" + id + ", lat=" + lat + ", lng="
				+ lng + '}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order time, name, id, defined, lat, lng must match the Parcel constructor; defined
		// travels as 1 or 0.
		dest.writeInt(this.time);
		dest.writeString(this.name);
		dest.writeInt(this.id);
		dest.writeInt(this.defined ? 1 : 0);
		dest.writeDouble(this.lat);
		dest.writeDouble(this.lng);
	}

	public Position(Parcel parcelIn) {
		this.time = parcelIn.readInt();
		this.name = parcelIn.readString();
		this.id = parcelIn.readInt();
		this.defined = parcelIn.readInt() == 1;
		this.lat = parcelIn.readDouble();
		this.lng = parcelIn.readDouble();
	}

	public Position() {

	}

	public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {
		public Position createFromParcel(Parcel in) {
			return new Position(in);
		}

		public Position[] newArray(int size) {
			return new Position[size];
		}
	};

}
