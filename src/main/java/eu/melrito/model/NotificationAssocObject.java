/*
 * Builds an associated object from a six-element JSON array and parcels it: id, a permission
 * bitmask, title, timezone and two point colors. Both colors are converted by Formater.toRGBColor
 * at construction, and hasPermission tests bits of the mask.
 */
package eu.melrito.model;

import android.os.Parcel;
import android.os.Parcelable;

import cz.solledor.nil.util.Formater;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

public class NotificationAssocObject implements Parcelable{

	public int id;
	public int permission;
	public String title;
	public String timezone;
	public int pointDefColor;
	public int pointColor;
	
	public NotificationAssocObject (JSONArray assoc) {
		try {
			// A parse failure stops at the failing element; fields after it keep their defaults
			// and the error is only printed.
			id = assoc.getInt(0);
			permission = assoc.getInt(1);
			title = assoc.getString(2);
			timezone = assoc.getString(3);
			
			int defColor= assoc.getInt(4);
			// Converted once here; the parcel carries the converted values, so the Parcel
			// constructor does not convert them again.
			defColor = Formater.toRGBColor(defColor);
			pointDefColor = defColor;
			
			int color = assoc.getInt(5);
			color = Formater.toRGBColor(color);
			pointColor = color;			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	public int getId () {
		return this.id;
	}
	
	public int getPointColor () {
		return this.pointColor;
	}
	
	public int getPointDefColor () {
		return this.pointDefColor;
	}
	
	public String getTimezone () {
		return this.timezone;
	}
	
	public String getTitle () {
		return this.title;
	}
	
	public boolean hasPermission (int value) {
		// True when value shares a bit with permission, e.g. permission 5 (binary 101) with value
		// 4 gives 4 > 0, true, while value 2 gives 0, false.
		return (value & this.permission) > 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);		
		dest.writeInt(this.permission);
		dest.writeString(this.title);
		dest.writeString(this.timezone);
		dest.writeInt(this.pointDefColor);
		dest.writeInt(this.pointColor);		
	}
	
	public NotificationAssocObject(Parcel parcelIn) {
		this.id = parcelIn.readInt();	
		this.permission = parcelIn.readInt(); 
		this.title = parcelIn.readString(); 
		this.timezone = parcelIn.readString();
		this.pointDefColor = parcelIn.readInt();
		this.pointColor = parcelIn.readInt();
	}
	
	public static final Parcelable.Creator<NotificationAssocObject> CREATOR = new Parcelable.Creator<NotificationAssocObject>() {
		public NotificationAssocObject createFromParcel(Parcel in) {
			return new NotificationAssocObject(in);
		}

		public NotificationAssocObject[] newArray(int size) {
			return new NotificationAssocObject[size];
		}
	};
	
}
