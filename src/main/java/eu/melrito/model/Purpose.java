/*
 * Holds a trip purpose as one free-text string and carries it between components as a Parcelable.
 * writeToParcel and the Parcel constructor pass only that string, and CREATOR rebuilds the object
 * from it.
 */
package eu.melrito.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The purpose of a trip, a free text.
 */
public class Purpose implements Parcelable{

	public String description;

	public Purpose(String description) {
		this.description = description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This is the only value written, so the Parcel constructor reads exactly one string back.
		dest.writeString(this.description);
	}

	public Purpose(Parcel parcel) {
		this.description = parcel.readString();
	}

	public static final Parcelable.Creator<Purpose> CREATOR = new Parcelable.Creator<Purpose>() {
		public Purpose createFromParcel(Parcel in) {
			return new Purpose(in);
		}

		public Purpose[] newArray(int size) {
			return new Purpose[size];
		}
	};

}
