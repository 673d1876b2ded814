/*
 * Holds three driving scores, acceleration, breaking and cornering, read from a JSON array, and
 * turns each into a display color. The scores stay -1 and isSet stays false until a non-empty
 * array is read; the Parcel form stores isSet as 1 or 0 followed by the three ints.
 */
package eu.melrito.model.unit;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

public class RiderBehavior implements Parcelable {

	public boolean isSet = false;
	public int acceleration = -1;
	public int breaking = -1;
	public int cornering = -1;

	public int getAcceleration() {
		return acceleration;
	}

	/**
	 * The score is used directly as the HSV hue in degrees with full saturation and 0.6
	 * brightness; for example 120 gives a dark green and 0 a dark red.
	 */
	public int getAccelerationColor() {
		return Color.HSVToColor(new float[]{(float) acceleration, 1.0f, 0.6f});
	}

	public int getBreaking() {
		return breaking;
	}

	public int getBreakingColor() {
		return Color.HSVToColor(new float[]{(float) breaking, 1.0f, 0.6f});
	}

	public int getCornering() {
		return cornering;
	}

	public int getCorneringColor() {
		return Color.HSVToColor(new float[]{(float) cornering, 1.0f, 0.6f});
	}

	public RiderBehavior(JSONArray jsonArray) {
		try {
			// isSet is raised before the reads, so if a getInt throws, isSet is true while the
			// scores not yet read keep -1.
			if (jsonArray.length() != 0) {
				isSet = true;
				acceleration = jsonArray.getInt(0);
				breaking = jsonArray.getInt(1);
				cornering = jsonArray.getInt(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    public RiderBehavior(Parcel in) {
        isSet = in.readInt() == 1;
        acceleration = in.readInt();
        breaking = in.readInt();
        cornering = in.readInt();
    }

    public static final Parcelable.Creator<RiderBehavior> CREATOR = new Parcelable.Creator<RiderBehavior>() {
        public RiderBehavior createFromParcel(Parcel in) {
            return new RiderBehavior(in);
        }

        public RiderBehavior[] newArray(int size) {
            return new RiderBehavior[size];
        }
    };

    public boolean isSet() {
        return isSet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isSet ? 1 : 0);
        dest.writeInt(acceleration);
        dest.writeInt(breaking);
        dest.writeInt(cornering);
    }
}
