/*
 * Describes one tab as a numeric type, a caption and an object id, built from a three-element JSON
 * row or from a Parcel. The type selects the relative path returned by getUrl, and isKnown accepts
 * exactly the types that getUrl maps to a path.
 */
package eu.melrito.model.unit;

import android.os.Parcel;
import android.os.Parcelable;

import libs.org.json.JSONArray;

public class Tab implements Parcelable {
	public int type; //1 - cartriplist, 2 - trackertriplist, 3 - noticelist, 4 - inputlist
	public String description;
	public int objectId;

	public Tab(Parcel in) {
		type = in.readInt();
		description = in.readString();
		objectId = in.readInt();

	}

	/**
	 * Row positions are fixed: 0 is the type, 1 the description and 2 the object id.
	 */
	public Tab(JSONArray row) {
		type = row.getInt(0);
		description = row.getString(1);
		objectId = row.getInt(2);
	}

	public boolean isKnown() {
		// Accepts 1 through 7 and 9; type 8 and every other value is unknown and gets an empty
		// path from getUrl.
		return type == 1 || type == 2 || type == 3 || type == 4 || type == 6 || type == 7 || type == 5 || type == 9;
	}

	public String getUrl() {
		switch (type) {
			case 1:
				return "/cnt/mobile/carTripList";
			case 2:
				return "/cnt/mobile/trackerTripList";
			case 3:
				return "/cnt/mobile/noticeList";
			case 4:
				return "/cnt/mobile/inputList";
			case 5:
				return "/cnt/mobile/speedGraph";
			case 6:
				return "/cnt/mobile/altitudeGraph";
			case 7:
				return "/cnt/mobile/meterGraph";
            case 9:
                return "/cnt/mobile/chickenList";
			// Unknown types yield an empty string rather than null.
			default:
				return "";
		}
	}

	public String getDescription() {
		return description;
	}

	public int getObjectId() {
		return objectId;
	}

	public int getType() {
		return type;
	}

    public static final Parcelable.Creator<Tab> CREATOR = new Parcelable.Creator<Tab>() {
		public Tab createFromParcel (Parcel in) {
			return new Tab(in);
		}

		public Tab[] newArray(int size) {
			return new Tab[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(type);
		parcel.writeString(description);
		parcel.writeInt(objectId);
	}
}
