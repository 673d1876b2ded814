/*
 * Pairs an id with a display label, both strings, and carries the pair as a Parcelable. Because
 * toString returns the label, an ArrayAdapter prints the label for each row.
 */
package eu.melrito.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An id and label pair offered in a user point spinner; the label is what the spinner shows.
 */
public class UserPointValue implements Parcelable{

	public String id;
	public String name;

	public UserPointValue(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Reads id and then name, the order in which writeToParcel writes them; reading them the other
	 * way round would swap the two fields.
	 */
	public UserPointValue(Parcel parcel) {
		this.id = parcel.readString();
		this.name = parcel.readString();
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
	}

	public static final Parcelable.Creator<UserPointValue> CREATOR = new Parcelable.Creator<UserPointValue>() {
		public UserPointValue createFromParcel(Parcel in) {
			return new UserPointValue(in);
		}

		public UserPointValue[] newArray(int size) {
			return new UserPointValue[size];
		}
	};
}
