/*
 * Holds one contract, built either from a positional JSON array or from a Parcel; the assignment
 * flag is supplied by the caller rather than read from the JSON.
 */
package eu.melrito.model;

import android.os.Parcel;
import android.os.Parcelable;

import libs.org.json.JSONArray;

public class Contract implements Parcelable {
	public int id;
	public String name;
	public String label;
	public String description;
	public String firmFrom;
	public String firmTo;
	public int historyId;
	public String historyTag;
	public boolean isAssigned;
	
	public Contract(Parcel in){
		id = in.readInt();
		name = in.readString();
		label = in.readString();
		description = in.readString();
		firmFrom = in.readString();
		firmTo = in.readString();
		historyId = in.readInt();
		historyTag = in.readString();
		// isAssigned travels as the int 1 or 0.
		isAssigned = in.readInt() == 1 ? true : false;
	}
	
	/**
	 * Array positions 0 to 7 give id, name, label, description, firmFrom, firmTo, historyId and
	 * historyTag.
	 */
	public Contract(JSONArray data, boolean isAssigned) 
	{
		id = data.getInt(0);
		name = data.getString(1);
		label = data.getString(2);
		description = data.getString(3);
		firmFrom = data.getString(4);
		firmTo = data.getString(5);
		historyId = data.getInt(6);
		historyTag = data.getString(7);
		this.isAssigned = isAssigned;
	}

	public String getDescription() {
		return description;
	}

	public String getFirmFrom() {
		return firmFrom;
	}

	public String getFirmTo() {
		return firmTo;
	}

	public int getHistoryId() {
		return historyId;
	}

	public String getHistoryTag() {
		return historyTag;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public boolean isAssigned() {
		return isAssigned;
	}

	@Override
	public String toString() {
		// Joins the name and label with one space; for example name "A" and label "B" give "A B".
		return this.name + " " + this.label;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the fields in the order the Parcel constructor reads them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(label);
		dest.writeString(description);
		dest.writeString(firmFrom);
		dest.writeString(firmTo);
		dest.writeInt(historyId);
		dest.writeString(historyTag);
		dest.writeInt(isAssigned ? 1 : 0);
	}	
	/**
	 * Contract.Creator resolves to the Parcelable.Creator interface that Contract inherits; the
	 * framework calls it to rebuild instances through the Parcel constructor.
	 */
	public static final Contract.Creator<Contract> CREATOR = new Contract.Creator() {  
        public Contract createFromParcel(Parcel in) { 
        	return new Contract(in);  
        }
        public Contract[] newArray(int size) { 
            return new Contract[size];
        }  
	}; 
}
