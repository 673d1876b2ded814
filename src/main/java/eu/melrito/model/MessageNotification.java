/*
 * Builds a notification from a positional JSON array and parcels it. Elements 0 to 6 give
 * objectId, state, timestamp, type, title, text and image; selected starts false and has no
 * setter, so callers change the public field.
 */
package eu.melrito.model;

import android.os.Parcel;
import android.os.Parcelable;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

public class MessageNotification implements Parcelable {

	public int objectId;
	public int state;
	public int timestamp;
	public int type;
	public String title;
	public String text;
	public String image;
	public boolean selected;

	public MessageNotification(JSONArray notify) {
		// If an element is missing or of the wrong type, parsing stops there: later fields keep
		// their defaults (0, null, false) and the exception is only printed.
		try {
			objectId = notify.getInt(0);
			state = notify.getInt(1);
			timestamp = notify.getInt(2);
			type = notify.getInt(3);
			title = notify.getString(4);
			text = notify.getString(5);
			image = notify.getString(6);
			selected = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the text field; there is no separate description field.
	 */
	public String getDescription() {
		return text;
	}

	public String getImage() {
		return this.image;
	}

	public int getObjectId() {
		return objectId;
	}

	public int getState() {
		return this.state;
	}

	public int getTime() {
		return timestamp;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.objectId);
		dest.writeInt(this.state);
		dest.writeInt(this.timestamp);
		dest.writeInt(this.type);
		dest.writeString(this.title);
		dest.writeString(this.text);
		dest.writeString(this.image);
		// selected is parceled too, so a selection mark survives being passed through a Parcel.
		dest.writeInt(this.selected ? 1 : 0);
	}

	public MessageNotification(Parcel parcelIn) {
		this.objectId = parcelIn.readInt();
		this.state = parcelIn.readInt();
		this.timestamp = parcelIn.readInt();
		this.type = parcelIn.readInt();
		this.title = parcelIn.readString();
		this.text = parcelIn.readString();
		this.image = parcelIn.readString();
		this.selected = parcelIn.readInt() == 1;
	}

	public static final Parcelable.Creator<MessageNotification> CREATOR = new Parcelable.Creator<MessageNotification>() {
		public MessageNotification createFromParcel(Parcel in) {
			return new MessageNotification(in);
		}

		public MessageNotification[] newArray(int size) {
			return new MessageNotification[size];
		}
	};

}
