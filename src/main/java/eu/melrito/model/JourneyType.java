/*
 * Stores one journey type: an id, a name, background and trip colors, and a canChange flag, and
 * parcels them in a fixed order. Colors pass through Formater.toRGBColor when built from raw
 * values, while the Parcel constructor reads them back already converted.
 */
package eu.melrito.model;

import android.os.Parcel;
import android.os.Parcelable;

import cz.solledor.nil.util.Formater;

/**
 * A model class used to store a single journey type state.
 * 
 */
public class JourneyType implements Parcelable {

	public String name;

	public Integer id;

	public Integer backgroundColor;

	public Integer tripColor;

	public Boolean canChange;

	public JourneyType(Integer id, String name, Integer backgroundColor,
			Integer tripColor, Boolean canChange) {
		this.id = id;
		this.name = name;
		// Converted once here; writeToParcel stores the converted value, so reading it back does
		// not convert it again.
		this.backgroundColor = Formater.toRGBColor(backgroundColor);
		this.tripColor = Formater.toRGBColor(tripColor);
		this.canChange = canChange;
	}

	public Integer getBackgroundColor() {
		return backgroundColor;
	}

	public Boolean getCanChange() {
		return canChange;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Integer getTripColor() {
		return tripColor;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.backgroundColor);
		dest.writeInt(this.tripColor);
		// The Boolean is sent as 1 or 0 and read back as true only for 1; canChange must be
		// non-null to be unboxed.
		dest.writeInt(this.canChange ? 1 : 0);
	}

	public JourneyType(Parcel parcelIn) {
		this.id = parcelIn.readInt();
		this.name = parcelIn.readString();
		this.backgroundColor = parcelIn.readInt();
		this.tripColor = parcelIn.readInt();
		this.canChange = parcelIn.readInt() == 1;
	}

	public static final Parcelable.Creator<JourneyType> CREATOR = new Parcelable.Creator<JourneyType>() {
		public JourneyType createFromParcel(Parcel in) {
			return new JourneyType(in);
		}

		public JourneyType[] newArray(int size) {
			return new JourneyType[size];
		}
	};

}
