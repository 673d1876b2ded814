/*
 * Describes one menu entry (icon resource, title, tag and layout flags) and parcels it. The three
 * constructors give a single-width item, an item with an explicit double-width flag, or a header
 * that has only a title, is always double width and has tag 0.
 */
package eu.melrito.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuItem implements Parcelable {

	public final int tag;
	public int iconResId;
	public final String title; // title text
	public final boolean isDoubleSize; // require double width
	/**
	 * Not final, unlike isDoubleSize, so it can be changed after construction.
	 */
	public boolean isHeader; // is Group Title

	public MenuItem(int iconResId, String title, int tag) {
		this.iconResId = iconResId;
		this.title = title;
		this.isDoubleSize = false;
		this.isHeader = false;
		this.tag = tag;
	}

	public MenuItem(int iconResId, String title, int tag, boolean isDubleSize) {
		this.iconResId = iconResId;
		this.title = title;
		this.isDoubleSize = isDubleSize;
		this.isHeader = false;
		this.tag = tag;
	}

	/**
	 * The header constructor leaves iconResId at its default of 0.
	 */
	public MenuItem(String title) {
		this.title = title;
		this.isDoubleSize = true;
		this.isHeader = true;
		this.tag = 0;
	}

	public int getIconResId() {
		return iconResId;
	}

	public int getTag() {
		return tag;
	}

	public String getTitle() {
		return title;
	}

	public boolean isDubleSize() {
		return isDoubleSize;
	}

	public boolean isHeader() {
		return isHeader;
	}

	@Override
	public String toString() {
		return "MenuItem{" + "title='" + title + '\'' + '}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.iconResId);
		dest.writeString(this.title);
		// Booleans travel as 1 or 0; the Parcel constructor reads them in this same order, after
		// title and before tag.
		dest.writeInt(this.isDoubleSize ? 1 : 0);
		dest.writeInt(this.isHeader ? 1 : 0);
		dest.writeInt(this.tag);
	}

	public MenuItem(Parcel parcelIn) {
		this.iconResId = parcelIn.readInt();
		this.title = parcelIn.readString();
		this.isDoubleSize = (parcelIn.readInt() == 1);
		this.isHeader = (parcelIn.readInt() == 1);
		this.tag = parcelIn.readInt();
	}

	public static final Parcelable.Creator<MenuItem> CREATOR = new Parcelable.Creator<MenuItem>() {
		public MenuItem createFromParcel(Parcel in) {
			return new MenuItem(in);
		}

		public MenuItem[] newArray(int size) {
			return new MenuItem[size];
		}
	};

}
