/*
 * Holds one user point's address fields, its POI category id, show mode, radius and the list of
 * categories to choose from, and carries them all as a Parcelable. writeToParcel writes the ten
 * scalar fields and then the category list. The Parcel constructor reads them back in that same
 * order into a fresh object. A field added later must be written and read at the same position in
 * both methods, or every field after it is read into the wrong member.
 */
package eu.melrito.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A user defined point (place) with its address, the POI category it belongs to, how it is shown
 * on the map and its radius. poiList holds the POI categories the user can choose from.
 */
public class UserPoint implements Parcelable{

	public int id;
	public String name;
	public String description;
	public String city;
	public String street;
	public String streetNumber;
	public String zip;
	public int poiId;
	/**
	 * 0 never, 1 normal, 2 always.
	 */
	public int showMode;
	public int radius;
	/**
	 * The list is created here, so addToPoiList and readTypedList always have a list to fill, and
	 * a new UserPoint starts with no categories.
	 */
	public ArrayList<UserPointValue> poiList = new ArrayList<UserPointValue>();

	public UserPoint() {

	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public int getPoiId() {
		return poiId;
	}

	public void setPoiId(int poiId) {
		this.poiId = poiId;
	}

	public int getShowMode() {
		return showMode;
	}

	public void setShowMode(int showMode) {
		this.showMode = showMode;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	/**
	 * Returns the field itself rather than a copy, so a caller that changes the list changes this
	 * point.
	 */
	public List<UserPointValue> getPoiList() {
		return poiList;
	}

	/**
	 * Appends, so several lists end up one after another.
	 */
	public void addToPoiList(List<UserPointValue> list) {
		poiList.addAll(list);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The Parcel constructor reads the fields in this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(city);
		dest.writeString(street);
		dest.writeString(streetNumber);
		dest.writeString(zip);
		dest.writeInt(poiId);
		dest.writeInt(showMode);
		dest.writeInt(radius);
		// Written last. Each entry goes through UserPointValue.writeToParcel, and the
		// constructor's readTypedList undoes that with UserPointValue.CREATOR.
		dest.writeTypedList(poiList);
	}

	public UserPoint(Parcel in) {
		id = in.readInt();
		name = in.readString();
		description = in.readString();
		city = in.readString();
		street = in.readString();
		streetNumber = in.readString();
		zip = in.readString();
		poiId = in.readInt();
		showMode = in.readInt();
		radius = in.readInt();
		// Fills poiList, which the field initialiser created empty, with the entries that
		// writeTypedList wrote.
		in.readTypedList(poiList, UserPointValue.CREATOR);
	}

	public static final Parcelable.Creator<UserPoint> CREATOR = new Parcelable.Creator<UserPoint>() {
		public UserPoint createFromParcel(Parcel in) {
			return new UserPoint(in);
		}

		public UserPoint[] newArray(int size) {
			return new UserPoint[size];
		}
	};
}
