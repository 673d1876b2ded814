/*
 * Holds a defect's type and description plus an id, and implements Parcelable so it can be passed
 * between Android components through a Parcel.
 */
package eu.melrito.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Defect implements Parcelable{

	public String description;
	public Integer type;
	public Integer id;

	public Defect(Integer type, String description) {
		// New instances always start with id -1; only the Parcel constructor sets any other value.
		this.id = -1;
		this.type = type;
		this.description = description;		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getDescription() {
		return description;
	}

	public Integer getType() {
		return type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setType(Integer type) {
		this.type = type;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order id, type, description must match the Parcel constructor; type is unboxed
		// here, so it must be non-null.
		dest.writeInt(this.id);
		dest.writeInt(this.type);
		dest.writeString(this.description);
		
	}
	public Defect(Parcel parcel) {
		this.id = parcel.readInt();
		this.type = parcel.readInt();
		this.description = parcel.readString();
	}
	
	public static final Parcelable.Creator<Defect> CREATOR = new Parcelable.Creator<Defect>() {
		public Defect createFromParcel(Parcel in) {
			return new Defect(in);
		}

		public Defect[] newArray(int size) {
			return new Defect[size];
		}
	};
	
}
