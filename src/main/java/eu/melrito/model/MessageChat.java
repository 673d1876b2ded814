/*
 * Holds one chat message, with sender name, integer timestamp, text and whether it was incoming,
 * and parcels those four fields.
 */
package eu.melrito.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageChat implements Parcelable {

	public boolean isIncoming;
	/**
	 * Kept as an int; getTime returns it unchanged.
	 */
	public int timestamp;
	public String text;
	public String userName;
	
	public MessageChat (String userName, int timestamp, String text, boolean isIncoming) {
		this.userName = userName;
		this.timestamp = timestamp;			
		this.text = text;
		this.isIncoming = isIncoming;
	}
	
	public String getText () {
		return this.text;
	}
	
	public int getTime () {
		return this.timestamp;
	}
	
	public String getUserName () {
		return this.userName;
	}
	
	public boolean isIncoming () {
		return this.isIncoming;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order isIncoming, timestamp, text, userName must match the Parcel constructor; the
		// flag is stored as 1 or 0.
		dest.writeInt(this.isIncoming ? 1 : 0);
		dest.writeInt(this.timestamp);
		dest.writeString(this.text);
		dest.writeString(this.userName);
	}
	
	public MessageChat(Parcel parcelIn) {
		// Any stored value other than 1 reads back as false.
		this.isIncoming = parcelIn.readInt() == 1;
		this.timestamp = parcelIn.readInt();
		this.text = parcelIn.readString();
		this.userName = parcelIn.readString();
	}
	
	public static final Parcelable.Creator<MessageChat> CREATOR = new Parcelable.Creator<MessageChat>() {
		public MessageChat createFromParcel(Parcel in) {
			return new MessageChat(in);
		}

		public MessageChat[] newArray(int size) {
			return new MessageChat[size];
		}
	};
	
}
