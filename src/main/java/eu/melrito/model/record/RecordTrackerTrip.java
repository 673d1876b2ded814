package eu.melrito.model.record;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import cz.solledor.nil.widget.CheckBox;

import eu.melrito.fragments.TripFragment;
import eu.melrito.model.Border;
import eu.melrito.model.Position;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.Formater;
import eu.melrito.util.ParseUtil;
import eu.shared.Util.ScreenUtil;

import java.util.ArrayList;

import libs.org.json.JSONArray;

import nv.logistic.R;

public class RecordTrackerTrip implements Parcelable {

	/**
	 * Row background: the first colour is for type 1 (ride), the second for any other type.
	 */
	public final static int TRACKER_TRIP_RIDE_COLOR = Color.rgb(201, 230, 176);
	public final static int TRACKER_TRIP_PARKING_COLOR = Color.rgb(250, 243, 228);

    public Integer type;
    public Double length;
    public Boolean finished;
    public Position positionFrom;
    public Position positionTo;
    public ArrayList borderList;
    public TripFragment tripFragment;

	/**
	 * Counts from the values array, shown as "valid / invalid" with the invalid count in red.
	 */
	public Integer cntValid;
	public Integer cntInvalid;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * tripFragment is not parcelled; the trip list hands it to a copy restored from a Parcel
     * (through DayRecord.setTripFragment) before drawing it.
     */
    public RecordTrackerTrip(JSONArray row, TripFragment tripFragment) {
        // Row layout: index 1 is info (type at index 0), 2 and 3 are the from and to positions, 4
        // is [length, valid, invalid], and 5 is the border list. borderList must exist before
        // setBorderList, which appends to it. JSON-built trips are always finished.
        this.finished = true;
        this.positionFrom = new Position();
        this.positionTo = new Position();
        this.borderList = new ArrayList();
        setInfo(row.getJSONArray(1));
        positionFrom = ParseUtil.parsePosition(row.getJSONArray(2));
        positionTo = ParseUtil.parsePosition(row.getJSONArray(3));
        setValues(row.getJSONArray(4));
        setBorderList(row.getJSONArray(5));
        this.tripFragment = tripFragment;
    }

    public static final Parcelable.Creator<RecordTrackerTrip> CREATOR = new Parcelable.Creator<RecordTrackerTrip>() {

        public RecordTrackerTrip createFromParcel(Parcel in) {
            return new RecordTrackerTrip(in);
        }

        public RecordTrackerTrip[] newArray(int size) {
            return new RecordTrackerTrip[size];
        }
    };

    /**
     * Reads type, finished, from, to, length, cntValid, cntInvalid, borders: the writeToParcel
     * order. tripFragment is left null.
     */
    public RecordTrackerTrip(Parcel in) {
        type = in.readInt();
        finished = (in.readInt() == 1);
        positionFrom = in.readParcelable(Position.class.getClassLoader());
        positionTo = in.readParcelable(Position.class.getClassLoader());
        length = in.readDouble();
        cntValid = in.readInt();
        cntInvalid = in.readInt();
        borderList = in.readArrayList(Border.class.getClassLoader());

    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Every boxed field must be non-null here, because each is unboxed.
        dest.writeInt(type);
        dest.writeInt(finished ? 1 : 0);
        dest.writeParcelable(positionFrom, 0);
        dest.writeParcelable(positionTo, 0);
        dest.writeDouble(length);
		dest.writeInt(cntValid);
        dest.writeInt(cntInvalid);
        dest.writeList(borderList);
    }

    public Integer getColor() {
        // Returns -4 when type is 1 and -5 for any other type.
        return type == 1 ? -4 : -5;
    }

    public String getId() {
        // Joins start and end times with a dash; for example 1000 and 1600 give "1000-1600". The
        // result is the checkbox value, so two trips with the same times share an id.
        return (positionFrom.time.toString() + "-" + positionTo.time.toString());
    }

    public Position getPositionFrom() {
        return positionFrom;
    }

    public Position getPositionTo() {
        return positionTo;
    }

    public ArrayList getBorderList() {
        return borderList;
    }

	/**
	 * Inflates a new row on each call. A click passes groupPosition and childPosition to
	 * tripFragment.onTripSelect, so tripFragment must be set first.
	 */
	public View getView(final Context context, final Unit unit, boolean selected, final int groupPosition, final int childPosition) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.component_trip_item_tracker, null);
		RecordTrackerTripViewHolder holder = new RecordTrackerTripViewHolder();
		holder.tripId = (CheckBox) convertView.findViewById(R.id.tripid);
		holder.timeTo = (TextView) convertView.findViewById(R.id.timeto);
		holder.timeFrom = (TextView) convertView.findViewById(R.id.timefrom);
		holder.positionTo = (TextView) convertView.findViewById(R.id.positionto);
		holder.positionFrom = (TextView) convertView.findViewById(R.id.positionfrom);

		holder.timeTo.setText(cz.solledor.nil.util.Formater.time(positionTo.time,
				cz.solledor.nil.util.Formater.getFormat(context, Formater.TIME), unit.getSetting().timezone));
		holder.positionTo.setText(positionTo.name);

		// INVISIBLE hides the checkbox but keeps its space; it stays visible only with permission
		// 512.
		if (!unit.hasPermission(512)) {
			holder.tripId.setVisibility(View.INVISIBLE);
		}

		holder.poinstType = (TextView) convertView
				.findViewById(R.id.pointstype);

        // Only rides (type 1) fill the length view, as the raw Double, a space, then the distance
        // unit; other types leave it as inflated.
        if (type == 1) {
            holder.length = (TextView) convertView.findViewById(R.id.length);
            String lengthUnit = unit.getMeasuringUnit().distance;
            String textLength = length + " " + lengthUnit;
            holder.length.setText(textLength);
        }
		holder.tripId.setValue(getId());
		holder.tripId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tripFragment.onTripSelect(v, groupPosition, childPosition);
			}
		});
		holder.tripId.setChecked(selected);

		final View checkBox = holder.tripId;
		final View checkBoxParent = (View) holder.tripId.getParent();
		// Posted so that it runs after layout, when getHitRect returns real bounds. The checkbox's
		// touch area is then widened 35dp to the left through a TouchDelegate on its parent.
		checkBoxParent.post(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect();
				checkBox.getHitRect(rect);
				rect.left -= ScreenUtil.dpToPx(context, 35);
				checkBoxParent.setTouchDelegate(new TouchDelegate(rect, checkBox));
			}
		});

		holder.poinstType.setText(Html.fromHtml(cntValid.toString() + " / " + "<font color='red'>" + cntInvalid + "</font>"));


		// Skips the from time and name only for a type-0 trip whose start and end times are equal,
		// so that case shows the end point alone.
		if (type != 0 || positionFrom.time.intValue() != positionTo.time.intValue()) {
			holder.timeFrom.setText(cz.solledor.nil.util.Formater.time(positionFrom.time,
					cz.solledor.nil.util.Formater.getFormat(context, Formater.TIME), unit.getSetting().timezone));
			holder.positionFrom.setText(positionFrom.name);
		}
		Border.addBorder(borderList, 0, context, unit, convertView, 3);
		convertView.setBackgroundColor(type == 1 ? TRACKER_TRIP_RIDE_COLOR : TRACKER_TRIP_PARKING_COLOR);
		return convertView;
	}

    public final void setInfo(JSONArray info) {
        this.type = info.getInt(0);
    }

    public final void setValues(JSONArray values) {
        // Index 0 is the length, 1 the valid count, 2 the invalid count.
        this.length = values.getDouble(0);
		this.cntValid = values.getInt(1);
		this.cntInvalid = values.getInt(2);
    }

    /**
     * Each border array holds type, time, name, defined flag, lat, lng, from and to. defined is
     * true when index 3 is 0. The method appends, so a second call adds duplicates.
     */
    public final void setBorderList(JSONArray list) {
        int count = list.length();

        for (int i = 0; i < count; i++) {
            JSONArray borderJson = list.getJSONArray(i);
            Border border = new Border();
            border.type = borderJson.getInt(0);
            border.position.time = borderJson.getInt(1);
            border.position.name = borderJson.getString(2);
            border.position.defined = (borderJson.getInt(3) == 0);
            border.lat = borderJson.getDouble(4);
            border.lng = borderJson.getDouble(5);
            border.from = borderJson.getString(6);
            border.to = borderJson.getString(7);
            borderList.add(border);
        }
    }


    /**
     * Filled fresh on every getView call; length is set only for rides, and poinstType holds the
     * valid/invalid count text.
     */
    public static class RecordTrackerTripViewHolder {
        public TextView timeTo;
        public TextView timeFrom;
        public TextView positionTo;
        public TextView positionFrom;
        public TextView length;
        public CheckBox tripId;
        public TextView poinstType;
    }
}
