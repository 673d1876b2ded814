package eu.melrito.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.model.LatLng;

/**
 * A work stop on a car trip with its position, coordinates and how long it lasted.
 */
public class Work implements Parcelable{

	/**
	 * A new Work starts with an empty Position, not null.
	 */
	public Position position = new Position();
	/**
	 * Boxed. writeToParcel and getLatLng unbox lat and lng, so both must be set first; unboxing
	 * null throws NullPointerException.
	 */
	public Double lat;
	public Double lng;
	/**
	 * Shown as the server sends it.
	 */
	public String duration;

	public Work() {

	}

	/**
	 * Reads in writeToParcel order.
	 */
	public Work(Parcel in){
		// Position's class loader lets the Parcel find the Position class when it rebuilds the
		// object.
		position = in.readParcelable(Position.class.getClassLoader());
		lat = in.readDouble();
		lng = in.readDouble();
		duration = in.readString();
	}

	public LatLng getLatLng() {
		return new LatLng(this.lat, this.lng);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Position goes first, then lat, lng and duration, the order the Parcel constructor reads.
		dest.writeParcelable(position,0);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeString(duration);
	}

	public static final Parcelable.Creator<Work> CREATOR = new Parcelable.Creator<Work>() {
		public Work createFromParcel(Parcel in) {
			return new Work(in);
		}
		public Work[] newArray(int size) {
			return new Work[size];
		}
	};
}
