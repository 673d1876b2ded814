/*
 * Holds the tracker events that fall in one time span, built from a JSON row or restored from a
 * Parcel, and draws them as a list row. The row shows the time range, the number of events and an
 * SOS icon when any event has type 3. The JSON constructor turns each nested array into a
 * TrackerEvent. writeToParcel and the Parcel constructor share the field order timeFrom, timeTo,
 * event list.
 */
package eu.melrito.model.record;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.melrito.model.TrackerEvent;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.Formater;

import java.util.ArrayList;

import libs.org.json.JSONArray;

import nv.logistic.R;

public class RecordTrackerEvents implements Parcelable {

    public Integer timeFrom;
    public Integer timeTo;
	/**
	 * Raw list whose elements are TrackerEvent; containSos casts each one.
	 */
	public ArrayList eventList;

    /**
     * Uses index 1 as timeFrom, index 2 as timeTo, and index 3 as an array of event arrays; index
     * 0 is not read.
     */
    public RecordTrackerEvents(JSONArray row) {
        eventList = new ArrayList();
        timeFrom = row.getInt(1);
        timeTo = row.getInt(2);
		JSONArray items = row.getJSONArray(3);
		int count = items.length();
		for (int i = 0; i < count; i++) {
			JSONArray item = items.getJSONArray(i);
			TrackerEvent trackerEvent = new TrackerEvent(item);
			eventList.add(trackerEvent);
		}
    }

    public static final Parcelable.Creator<RecordTrackerEvents> CREATOR = new Parcelable.Creator<RecordTrackerEvents>() {

        public RecordTrackerEvents createFromParcel(Parcel in) {
            return new RecordTrackerEvents(in);
        }

        public RecordTrackerEvents[] newArray(int size) {
            return new RecordTrackerEvents[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes. The TrackerEvent class loader is used to restore
     * the list elements.
     */
    public RecordTrackerEvents(Parcel in) {
        timeFrom = in.readInt();
        timeTo = in.readInt();
		eventList = in.readArrayList(TrackerEvent.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(timeFrom);
        dest.writeInt(timeTo);
        dest.writeList(eventList);
    }

	public ArrayList getEvents() {
		return eventList;
	}

	/**
	 * Returns at the first type-3 event; an empty list gives false. Each event's type must be
	 * non-null, because it is unboxed.
	 */
	public final boolean containSos() {
		for(Object item : eventList) {
			// event type 3 is SOS
			if (((TrackerEvent) item).getType().intValue() == 3) {
				return true;
			}
		}
		return false;
	}

    /**
     * The view argument is not used. timeFrom must be non-null, because it is unboxed in the
     * comparison.
     */
    public View getView(Context context, Unit unit, View view) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.component_trip_item_tracker_events, null);
        TextView timeFrom = (TextView) convertView.findViewById(R.id.time_from);
        TextView timeTo = (TextView) convertView.findViewById(R.id.time_to);
        TextView count = (TextView) convertView.findViewById(R.id.count);
        ImageView sos = (ImageView) convertView.findViewById(R.id.sos);
        Integer time;
        // With no timeTo, or one equal to timeFrom, only the to-field gets a time (timeFrom) and
        // the from-field keeps its inflated text. Example: from 100, to 100 shows a single time.
        if (this.timeTo != null && this.timeFrom.intValue() != this.timeTo.intValue()) {
            timeFrom.setText(cz.solledor.nil.util.Formater.time(this.timeFrom, cz.solledor.nil.util.Formater.getFormat(context, Formater.TIME), (unit.getSetting().timezone)));
            time = this.timeTo;
        } else time = this.timeFrom;
        // Formats with the unit's timezone setting.
        timeTo.setText(cz.solledor.nil.util.Formater.time(time, cz.solledor.nil.util.Formater.getFormat(context, Formater.TIME), unit.getSetting().timezone));
        count.setText(String.valueOf(eventList.size()));
		sos.setVisibility(containSos() ? View.VISIBLE : View.GONE);
        return convertView;
    }

}
