/*
 * Holds one alert, built either from a positional JSON array plus an associated object looked up
 * by id, or from a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, including type inherited from BaseNotice. Any new field therefore has
 * to be added to both methods at the same position.
 */
package eu.melrito.model;

import android.os.Parcel;
import android.os.Parcelable;

import eu.melrito.BaseNotice;

import java.util.HashMap;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

public class AlertNotification extends BaseNotice  implements Parcelable{

	public int objectType;
	public int objectId;
	public int state;
	public int timestamp;
	public String position;
	public boolean defined;
	public double lat;
	public double lng;
	public String text;
	public NotificationAssocObject assocObject;	
	public boolean selected;	
	
	/**
	 * Booleans travel as the ints 1 or 0.
	 */
	public AlertNotification(Parcel in){
		objectType = in.readInt();
		objectId = in.readInt();
		state = in.readInt();
		timestamp = in.readInt();
		type = in.readInt();
		
		position = in.readString();
		defined = in.readInt() == 1? true : false;
		
		lat = in.readDouble();
		lng = in.readDouble();
		
		text = in.readString();
		
		assocObject = in.readParcelable(NotificationAssocObject.class.getClassLoader());
		
		selected = in.readInt() == 1? true : false;	

	}	
	/**
	 * Array positions 0 to 9 fill objectType, objectId, state, timestamp, type, position, the
	 * defined flag (1 means true), latitude, longitude and text.
	 */
	public AlertNotification(JSONArray data, HashMap mapAssocObject) 
	{
		try {
			this.objectType = data.getInt(0);
			this.objectId = data.getInt(1);
			this.state = data.getInt(2);
			this.timestamp = data.getInt(3);
			this.type = data.getInt(4);
			
			this.position = data.getString(5);
			this.defined = data.getInt(6) == 1? true : false;
		
			this.lat = data.getDouble(7);
			this.lng = data.getDouble(8);
			
			this.text = data.getString(9);
			
			// objectId is boxed to an Integer key; an id that is not in the map leaves assocObject
			// null.
			this.assocObject = (NotificationAssocObject)mapAssocObject.get(objectId);
			
			this.selected = false;
			 
		} catch (JSONException e) {
			// The exception is only printed, so fields read before the failing position keep their
			// values and the rest stay at their defaults.
			e.printStackTrace();
		}
	}

	public NotificationAssocObject getAssocObject() {
		return assocObject;
	}

	public String getDescription() {
		return text;
	}

	@Override
	public Double getLat() {
		return lat;
	}

	@Override
	public Double getLng() {
		return lng;
	}

	public int getObjectId() {
		return objectId;
	}

	@Override
	public String getPosition() {
		return position;
	}

	public int getState() {
		return state;
	}

	@Override
	public int getTime() {
		return timestamp;
	}

	/**
	 * The coordinates (0, 0) count as having no position; a non-zero latitude or longitude on its
	 * own is enough to return true.
	 */
	public boolean hasValidPosition() {
		return this.lat != 0 || this.lng != 0;
	}

	public boolean isDefined() {
		return this.defined;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setIsSelected(boolean isSelectedNew) {
		this.selected = isSelectedNew;		
	}

	public void setState(int state){
		this.state = state;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(objectType);
		dest.writeInt(objectId);
		dest.writeInt(state);
		dest.writeInt(timestamp);
		dest.writeInt(type);
		
		dest.writeString(position);
		dest.writeInt(defined? 1 : 0);
		
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		
		dest.writeString(text);
		
		dest.writeParcelable(assocObject,0);	
		
		dest.writeInt(selected? 1 : 0);
	}
	
	public static final Parcelable.Creator<AlertNotification> CREATOR = new Parcelable.Creator() {  
        public AlertNotification createFromParcel(Parcel in) { 
        	return new AlertNotification(in);  
        }
        public AlertNotification[] newArray(int size) { 
            return new AlertNotification[size];
        }
	}; 
	
}
