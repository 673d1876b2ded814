/*
 * Wraps a single text message as a trip list entry. It parcels only the message string and shows
 * it in the message layout on a white background, and unlike the other records it is built from a
 * plain String rather than a JSON row.
 */
package eu.melrito.model.record;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import eu.melrito.model.unit.Unit;

import nv.logistic.R;

public class RecordMessage implements Parcelable {
    public String message;

    /**
     * Reads the one string that writeToParcel writes; a null message comes back as null.
     */
    public RecordMessage(Parcel in) {
        message = in.readString();
    }

    public RecordMessage(String message) {
        this.message = message;
    }

    public static final Creator<RecordMessage> CREATOR = new Creator<RecordMessage>() {
        @Override
        public RecordMessage createFromParcel(Parcel in) {
            return new RecordMessage(in);
        }

        @Override
        public RecordMessage[] newArray(int size) {
            return new RecordMessage[size];
        }
    };

    public View getView(Context context, Unit unit, View view) {
        View row = LayoutInflater.from(context).inflate(R.layout.component_trip_item_message, null);
        row.setBackgroundColor(Color.WHITE);
        TextView message = (TextView) row.findViewById(R.id.message);
        message.setText(this.message);

        return row;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(message);
    }
}
