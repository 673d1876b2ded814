/*
 * A correction record that inherits all parsing, drawing and parcelling from RecordCarTrip. Its
 * own CREATOR lets a parcel bring it back as a RecordCorrection, not a plain RecordCarTrip.
 */
package eu.melrito.model.record;

import android.os.Parcel;
import android.os.Parcelable;

import eu.melrito.fragments.TripFragment;

import libs.org.json.JSONArray;

public class RecordCorrection extends RecordCarTrip {

    public RecordCorrection(JSONArray json_data, TripFragment tripFragment) {
        super(json_data, tripFragment);
    }

    public static final Parcelable.Creator<RecordCorrection> CREATOR = new Parcelable.Creator<RecordCorrection>() {
        public RecordCorrection createFromParcel(Parcel in) {
            return new RecordCorrection(in);
        }

        public RecordCorrection[] newArray(int size) {
            return new RecordCorrection[size];
        }
    };
    
    public RecordCorrection(Parcel parcel) {
        super(parcel);
      }
}
