package eu.melrito.model.unit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A route plan of a unit: its id, used to ask the server for the waypoints, and its name.
 */
public class RoutePlan implements Parcelable {

	public Integer id;
	public String name;

	public RoutePlan(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Read order must mirror writeToParcel.
	 */
	public RoutePlan(Parcel in) {
		// readInt is boxed into the field, so a plan read from a Parcel always has a non-null id.
		id = in.readInt();
		name = in.readString();
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public static final Parcelable.Creator<RoutePlan> CREATOR = new Parcelable.Creator<RoutePlan>() {
		public RoutePlan createFromParcel(Parcel in) {
			return new RoutePlan(in);
		}

		public RoutePlan[] newArray(int size) {
			return new RoutePlan[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The id is unboxed here, so a plan whose id is null cannot be written to a Parcel.
		dest.writeInt(id);
		dest.writeString(name);
	}
}
