package eu.melrito.model.unit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sensor reading of a unit as the server sends it: name, value, unit label, icon code (such as
 * "es-temperature"), colour ("#RRGGBB" or "") and the age of the reading as text.
 */
public class SensorData implements Parcelable {

	public String name;
	public String value;
	public String unit;
	public String icon;
	/**
	 * An empty string means no colour; only a non-empty value has the #RRGGBB form.
	 */
	public String color;
	public String timeDiff;

	/**
	 * All fields stay null until they are set, and isUnknownIcon is then true.
	 */
	public SensorData() {
	}

	/**
	 * Read order must mirror writeToParcel.
	 */
	public SensorData(Parcel in) {
		name = in.readString();
		value = in.readString();
		unit = in.readString();
		icon = in.readString();
		color = in.readString();
		timeDiff = in.readString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getTimeDiff() {
		return timeDiff;
	}

	public void setTimeDiff(String timeDiff) {
		this.timeDiff = timeDiff;
	}

	/**
	 * True when no icon code came with the reading; the row then keeps the layout's own icon.
	 */
	public boolean isUnknownIcon() {
		// null and "" are treated alike, so a reading that never had setIcon called also counts as
		// having no icon.
		return icon == null || icon.isEmpty();
	}

	public static final Parcelable.Creator<SensorData> CREATOR = new Parcelable.Creator<SensorData>() {
		public SensorData createFromParcel(Parcel in) {
			return new SensorData(in);
		}

		public SensorData[] newArray(int size) {
			return new SensorData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Six strings in the order the Parcel constructor reads them. A new field goes at the same
		// place in both, or the following fields shift.
		dest.writeString(name);
		dest.writeString(value);
		dest.writeString(unit);
		dest.writeString(icon);
		dest.writeString(color);
		dest.writeString(timeDiff);
	}
}
