/*
 * Holds one recorded vehicle trip between two positions, with its length, duration and point
 * count, and renders it as a selectable row in the trip list. The JSON constructor parses both
 * positions through ParseUtil and reads the three numeric values from a nested array via
 * setValues. The Parcel constructor and writeToParcel share one field order, with the positions
 * nested as Parcelables. getView wires the row checkbox to the owning TripFragment so that a click
 * reports the row's group and child position, and it widens the checkbox's touch area once the row
 * is laid out.
 */
package eu.melrito.model.record;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.solledor.nil.widget.CheckBox;

import eu.melrito.fragments.TripFragment;
import eu.melrito.model.Position;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.Formater;
import eu.melrito.util.ParseUtil;
import eu.shared.Util.ScreenUtil;

import libs.org.json.JSONArray;

import nv.logistic.R;

public class RecordInput implements Parcelable {
    public Integer id;
    public Position positionFrom = new Position();
    public Position positionTo = new Position();
    public Double length;
    public Integer duration;
    public Integer pointsCount;
    public TripFragment tripFragment;

    /**
     * tripFragment is not parcelled; the trip list hands it to a restored record (through
     * DayRecord.setTripFragment) before drawing it.
     */
    public RecordInput(Parcel in) {
        id = in.readInt();
        positionFrom = in.readParcelable(Position.class.getClassLoader());
        positionTo = in.readParcelable(Position.class.getClassLoader());
        length = in.readDouble();
        duration = in.readInt();
        pointsCount = in.readInt();
    }

    /**
     * Expected layout: position 1 is the id, positions 2 and 3 are the start and end position
     * arrays, and position 4 is an array of [length, duration, pointsCount]. Position 0 is not
     * read.
     */
    public RecordInput(JSONArray array,TripFragment tripFragment) {
        id = array.getInt(1);
        positionFrom = ParseUtil.parsePosition(array.getJSONArray(2));
        positionTo = ParseUtil.parsePosition(array.getJSONArray(3));
        setValues(array.getJSONArray(4));
        this.tripFragment = tripFragment;
    }

    public static final Creator<RecordInput> CREATOR = new Creator<RecordInput>() {
        @Override
        public RecordInput createFromParcel(Parcel in) {
            return new RecordInput(in);
        }

        @Override
        public RecordInput[] newArray(int size) {
            return new RecordInput[size];
        }
    };

    /**
     * Returns the id as text, the same form getView stores as the checkbox value; a null id throws
     * here.
     */
    public String getId() {
        return id.toString();
    }

    public View getView(Context context, Unit unit, View view, boolean isChecked, int groupPosition, int childPosition) {
        View row = LayoutInflater.from(context).inflate(R.layout.component_trip_item_car, null);
        RecordCarTripViewHolder holder = new RecordCarTripViewHolder();
        holder.tripId = (CheckBox) row.findViewById(R.id.tripid);
        holder.rowConsumption = (LinearLayout) row.findViewById(R.id.rowConsumption);
        holder.timeTo = (TextView) row.findViewById(R.id.timeto);
        holder.info = (TextView) row.findViewById(R.id.distance);
        holder.pointsCount = (TextView) row.findViewById(R.id.max_speed);
        holder.timeFrom = (TextView) row.findViewById(R.id.timefrom);
        holder.positionTo = (TextView) row.findViewById(R.id.positionto);
        holder.positionFrom = (TextView) row.findViewById(R.id.positionfrom);
        holder.rowConsumption.setVisibility(View.GONE);
        holder.timeTo.setText(cz.solledor.nil.util.Formater.time(positionTo.time,
                cz.solledor.nil.util.Formater.getFormat(context, Formater.TIME_SECOND), unit.getSetting().timezone));
        holder.positionTo.setText(positionTo.name);
        holder.tripId.setValue(id.toString());
        holder.tripId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // groupPosition and childPosition are fixed when the row is built, so the row must
                // be rebuilt if its place in the list changes.
                tripFragment.onTripSelect(v, groupPosition, childPosition);
            }
        });
        holder.tripId.setChecked(isChecked);
        final CheckBox checkBox = holder.tripId;
        // The listener reaches tripFragment through the record, so clicks need the fragment set by
        // the JSON constructor or DayRecord.setTripFragment.
        final View parent = (View) checkBox.getParent();
        // Extend the checkbox touch area to the left
        parent.post(new Runnable() {
            public void run() {

                // This runs from the posted Runnable so the checkbox has already been laid out and
                // getHitRect returns its real bounds rather than an empty rectangle.
                Rect delegateArea = new Rect();
                checkBox.getHitRect(delegateArea);
                // Only the left edge moves: a box whose left edge is at 100 px, on a screen where
                // 35 dp is 70 px, gets a touch area starting at 30 px.
                delegateArea.left = (int) (delegateArea.left - ScreenUtil.dpToPx(context, 35.0));
                TouchDelegate touchDelegate = new TouchDelegate(delegateArea, checkBox);
                // A view holds a single TouchDelegate, so this replaces any delegate the parent
                // already had.
                parent.setTouchDelegate(touchDelegate);
            }
        });
        // duration goes through Formater.interval, while length is printed as its raw Double
        // value, for example "12.5", followed by the distance unit.
        holder.info.setText(cz.solledor.nil.util.Formater.interval(duration) + " / " + length + " " + unit.getMeasuringUnit().distance);
        holder.pointsCount.setText(context.getString(R.string.input_count_of_points) + " " + pointsCount.toString());
        holder.timeFrom.setText(cz.solledor.nil.util.Formater.time(positionFrom.time,
                cz.solledor.nil.util.Formater.getFormat(context, Formater.TIME_SECOND), unit.getSetting().timezone));
        holder.positionFrom.setText(positionFrom.name);

        row.setBackgroundColor(Color.parseColor("#EFEFEF"));
        return row;
    }

    /**
     * This method is final so that calling it from the constructor cannot run a subclass override
     * on a half-built object.
     */
    public final void setValues(JSONArray jsonArray) {
        length = jsonArray.getDouble(0);
        duration = jsonArray.getInt(1);
        pointsCount = jsonArray.getInt(2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here must match the Parcel constructor. The boxed numeric fields are unboxed,
        // so a null among them throws.
        parcel.writeInt(id);
        parcel.writeParcelable(positionFrom, 0);
        parcel.writeParcelable(positionTo, 0);
        parcel.writeDouble(length);
        parcel.writeInt(duration);
        parcel.writeInt(pointsCount);
    }

    /**
     * Groups the row's child views that getView finds by id; getView creates a new holder on each
     * call.
     */
    public static class RecordCarTripViewHolder {
        public CheckBox tripId;
        public LinearLayout rowConsumption;
        public TextView timeTo;
        public TextView positionTo;
        public TextView info;
        public TextView pointsCount;
        public TextView timeFrom;
        public TextView positionFrom;
    }
}
