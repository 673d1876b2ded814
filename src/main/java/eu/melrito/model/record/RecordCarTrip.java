/*
 * Builds one car trip from a nested JSON array, draws it as a row of the trip list, and sends it
 * through a Parcel. The constructor reads slots 1 to 7 of the outer array: info, start and end
 * positions, values, borders, work stops and rider behavior. getView reuses a row whose tag is a
 * RecordCarTripViewHolder and removes the stop and border rows of the previous binding. It then
 * fills the row from the fields and adds those rows again. setFlag changes the text color and
 * background only at the next getView, and writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package eu.melrito.model.record;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.solledor.nil.util.Configuration;
import cz.solledor.nil.widget.CheckBox;

import eu.melrito.fragments.TripFragment;
import eu.melrito.model.Border;
import eu.melrito.model.Group;
import eu.melrito.model.JourneyType;
import eu.melrito.model.Position;
import eu.melrito.model.Work;
import eu.melrito.model.unit.RiderBehavior;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.AppState;
import eu.melrito.util.Formater;
import eu.melrito.util.ParseUtil;
import eu.shared.Util.ScreenUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import libs.org.json.JSONArray;

import nv.logistic.R;

public class RecordCarTrip implements Parcelable {

    public TripFragment tripFragment;
    public Double length;
    public Integer duration;
    public ArrayList borderList;
    public ArrayList workList;
    public Integer id;
    public Integer maxSpeed;
    public Integer type;
    public Boolean canView;
    public Boolean finished;
    public Position positionFrom;
    public Position positionTo;
    public int rideId;
    public String driverName;
    public double consumption;
    public double fuelCosts;
    public RiderBehavior riderBehavior;
    public Integer flag;

    public Integer timeBetween;

    /**
     * The positions are first set to empty objects and then replaced by the parsed ones. flag
     * starts at 0, so a new trip draws in black with no highlight until setFlag marks it. Slot 0
     * of the outer array is not read, and tripFragment is stored only after all parsing has run.
     */
    public RecordCarTrip(JSONArray json_data, TripFragment tripFragment) {
        this.positionFrom = new Position();
        this.positionTo = new Position();
        this.borderList = new ArrayList();
        this.workList = new ArrayList();
        this.flag = 0;

        setInfo(json_data.getJSONArray(1));
        this.positionFrom = ParseUtil.parsePosition(json_data.getJSONArray(2));
        this.positionTo = ParseUtil.parsePosition(json_data.getJSONArray(3));
        setValues(json_data.getJSONArray(4));
        setBorderList(json_data.getJSONArray(5));
        setWorkList(json_data.getJSONArray(6));
        setRiderBehavior(json_data.getJSONArray(7));
        this.tripFragment = tripFragment;
    }

    /**
     * The values array is read by position: length, duration, max speed, driver name, ride id,
     * consumption, fuel costs and time between. Each index must hold a value of the matching type.
     */
    public final void setValues(JSONArray values) {
        this.length = values.getDouble(0);
        this.duration = values.getInt(1);
        this.maxSpeed = values.getInt(2);
        this.driverName = values.getString(3);
        this.rideId = values.getInt(4);
        this.consumption = values.getDouble(5);
        this.fuelCosts = values.getDouble(6);
        this.timeBetween = values.getInt(7);
    }

    /**
     * Each element is an array of time, name, a defined flag, latitude, longitude and a duration
     * string. Entries are appended to workList, so a second call adds duplicates and does not
     * replace the list.
     */
    public final void setWorkList(JSONArray array) {
        for (int i = 0, n = array.length(); i < n; i++) {
            JSONArray workJson = array.getJSONArray(i);
            Work work = new Work();
            work.position.time = workJson.getInt(0);
            work.position.name = workJson.getString(1);
            // Unlike borders, a work stop counts as defined only when the flag is 1. For example,
            // 1 gives true, and 0 or any other value gives false.
            work.position.defined = 1 == workJson.getInt(2);
            work.lat = workJson.getDouble(3);
            work.lng = workJson.getDouble(4);
            work.duration = workJson.getString(5);
            workList.add(work);
        }
    }

    /**
     * Each element is an array of border type, time, name, a defined flag, latitude, longitude,
     * and from and to strings. The entries are appended to borderList in array order.
     */
    public final void setBorderList(JSONArray array) {
        for (int i = 0, n = array.length(); i < n; i++) {
            JSONArray borderJson = array.getJSONArray(i);
            Border border = new Border();
            border.type = borderJson.getInt(0);
            border.position.time = borderJson.getInt(1);
            border.position.name = borderJson.getString(2);
            // For borders the flag is inverted: 0 means the position is defined
            border.position.defined = borderJson.getInt(3) == 0;
            border.lat = borderJson.getDouble(4);
            border.lng = borderJson.getDouble(5);
            border.from = borderJson.getString(6);
            border.to = borderJson.getString(7);
            borderList.add(border);
        }
    }

    /**
     * Reads id, journey type, the view permission flag and the finished flag. For each flag, only
     * the value 1 gives true.
     */
    public final void setInfo(JSONArray json_data) {
        this.id = json_data.getInt(0);
        this.type = json_data.getInt(1);
        this.canView = json_data.getInt(2) == 1 ? true : false;
        this.finished = json_data.getInt(3) == 1 ? true : false;
    }

    public final void setRiderBehavior(JSONArray json_data) {
        this.riderBehavior = new RiderBehavior(json_data);
    }

    public Integer getType() {
        return type;
    }

    public String getId() {
        return id.toString();
    }

    public Double getLength() {
        return length;
    }

    public Integer getDuration() {
        return duration;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Binds this trip to a list row and returns it. groupPosition and childPosition are only
     * passed back to tripFragment when the checkbox is clicked. Every reused row has all its views
     * set again, so no value from an earlier trip stays visible.
     */
    public View getView(Context context, Unit unit, View convertView, boolean checked, int groupPosition, int childPosition, ViewGroup parent) {
        // The journey type is looked up by this.type in the group currently held by AppState. Only
        // its background color is used, further down.
        Group group = AppState.getActualGroup();
        JourneyType journeyType = group.getJourneyTypeManager().getJourneyType(this.type);
        int textColor = getTextColor();

        View row;
        final RecordCarTripViewHolder holder;

        // A row is reused only if its tag is exactly a RecordCarTripViewHolder. Rows tagged with
        // any other holder, such as a date title holder, are inflated anew.
        if (convertView != null && convertView.getTag() != null && convertView.getTag().getClass().equals(RecordCarTripViewHolder.class)) {
            row = convertView;
            holder = (RecordCarTripViewHolder) row.getTag();
        } else {
            row = LayoutInflater.from(context).inflate(R.layout.component_trip_item_car, parent, false);
            holder = new RecordCarTripViewHolder();
            holder.tripId = (CheckBox) row.findViewById(R.id.tripid);
            holder.timeTo = (TextView) row.findViewById(R.id.timeto);
            holder.distance = (TextView) row.findViewById(R.id.distance);
            holder.timeBetween = (TextView) row.findViewById(R.id.distance_time_between);
            holder.fuelCosts = (TextView) row.findViewById(R.id.consumption);
            holder.averageSpeed = (TextView) row.findViewById(R.id.average_speed);
            holder.maxSpeed = (TextView) row.findViewById(R.id.max_speed);
            holder.driver = (TextView) row.findViewById(R.id.driver);
            holder.timeFrom = (TextView) row.findViewById(R.id.timefrom);
            holder.positionTo = (TextView) row.findViewById(R.id.positionto);
            holder.positionFrom = (TextView) row.findViewById(R.id.positionfrom);
            holder.acceleration = (ProgressBar) row.findViewById(R.id.score_rider_acceleration);
            holder.breaking = (ProgressBar) row.findViewById(R.id.score_rider_braking);
            holder.cornering = (ProgressBar) row.findViewById(R.id.score_rider_cornering);
            holder.acceleration_ic = (ImageView) row.findViewById(R.id.score_rider_acceleration_ic);
            holder.breaking_ic = (ImageView) row.findViewById(R.id.score_rider_braking_ic);
            holder.cornering_ic = (ImageView) row.findViewById(R.id.score_rider_cornering_ic);
            holder.linearLayoutProgress = (LinearLayout) row.findViewById(R.id.score_rider_linear_layout);
            holder.linearLayoutIcon = (LinearLayout) row.findViewById(R.id.score_rider_linear_layout_icon);
            holder.tripTable = (LinearLayout) row.findViewById(R.id.triptable);

            row.setTag(holder);
        }
        // Strips the children of triptable tagged "dynamic", such as the stop rows that addWork
        // adds. Without this, each rebinding of a reused row would stack another set of stops on
        // top of the old one.
        removeDynamicData(holder);
        
        holder.timeTo.setText(cz.solledor.nil.util.Formater.time(positionTo.time, cz.solledor.nil.util.Formater.getFormat(context, Formater.TIME), unit.getSetting().timezone));
        holder.timeTo.setTextColor(textColor);

        // When viewing is not allowed, both place names are replaced by the suppressed text, and
        // the checkbox is hidden so the trip cannot be selected.
        if (canView) {
            holder.positionTo.setText(positionTo.name);
        } else {
            holder.positionTo.setText(context.getString(R.string.suppressed_information));
            holder.tripId.setVisibility(View.INVISIBLE);
        }

        // Units without permission 512 get a hidden checkbox, as do suppressed trips; only a row
        // that may show it gets it shown again below, as a reused row may have hidden it.
        if (!unit.hasPermission(512)) {
            holder.tripId.setVisibility(View.INVISIBLE);
        }

        holder.tripId.setValue(id.toString());
        // A new listener is set on each bind so that it reports the positions of the trip the row
        // now shows, not those of the trip it was first inflated for.
        holder.tripId.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tripFragment.onTripSelect(v, groupPosition, childPosition);
            }
        });
        if (canView && unit.hasPermission(512)) {
            holder.tripId.setVisibility(View.VISIBLE);
        }
        // The checked state comes from the caller on every bind, so a reused row does not keep the
        // old trip's selection.
        holder.tripId.setChecked(checked);

        // Enlarge the checkbox touch area to the left once the layout is done
        final CheckBox checkBox = holder.tripId;
        final View checkBoxParent = (View) checkBox.getParent();
        // Posting delays the work until after layout, when getHitRect returns the laid-out bounds.
        // Each bind sets a new TouchDelegate, which replaces the parent's previous one.
        checkBoxParent.post(new Runnable() {
            @Override
            public void run() {

                Rect rect = new Rect();
                checkBox.getHitRect(rect);
                rect.left -= ScreenUtil.dpToPx(context, 35);
                checkBoxParent.setTouchDelegate(new TouchDelegate(rect, checkBox));
            }
        });
        // The decimal separator is forced to a dot, so the numbers look the same whatever the
        // device locale. df1 keeps one decimal and df2 two, so 7.26 prints as "7.3" and "7.26".
        DecimalFormatSymbols fs = new DecimalFormatSymbols();
        fs.setDecimalSeparator('.');
        DecimalFormat df1 = new DecimalFormat("0.0");
        df1.setDecimalFormatSymbols(fs);
        DecimalFormat df2 = new DecimalFormat("0.00");
        df2.setDecimalFormatSymbols(fs);

        // The time-between prefix is shown only for a positive value. It is set to empty
        // otherwise, so a reused row does not keep an old prefix.
        if (timeBetween > 0) {
            holder.timeBetween.setText(cz.solledor.nil.util.Formater.interval(timeBetween) + " / ");
        } else {
            holder.timeBetween.setText("");
        }

        // length is joined by string concatenation, not df1, so it prints in Double's own form,
        // for example 12.5 as "12.5".
        holder.distance.setText(cz.solledor.nil.util.Formater.interval(duration) + " / " + length + " " + unit.getMeasuringUnit().distance);
        holder.distance.setTextColor(textColor);
        // duration is taken as seconds, since dividing by 3600 gives hours. For example, length 90
        // with duration 5400 gives 90 / 1.5 = 60.0.
        holder.averageSpeed.setText(df1.format(length / (duration / 3600F)) + " " + unit.getMeasuringUnit().speed);
        holder.averageSpeed.setTextColor(textColor);
        // A negative max speed hides the value; the text is cleared so a reused row shows no stale
        // value.
        if (maxSpeed > -1) {
            // The speed turns red when it reaches or passes the unit's configured limit. For
            // example, with a limit of 130, a max speed of 130 is shown red and 129 is not.
            if (maxSpeed >= unit.getSetting().maxSpeed) {
                holder.maxSpeed.setText(Html.fromHtml("<font color='#FF0000'>   " + maxSpeed.toString() + " " + unit.getMeasuringUnit().speed + "</font>"));
            } else {
                holder.maxSpeed.setText("   " + maxSpeed.toString() + " " + unit.getMeasuringUnit().speed);

            }
            holder.maxSpeed.setTextColor(textColor);
        } else {
            holder.maxSpeed.setText("");
        }
        // Shows consumption with two decimals and the unit's volume sign, then the fuel costs with
        // one decimal and the currency symbol the group gives for the unit's currency.
        holder.fuelCosts.setText(df2.format(consumption) + unit.getMeasuringUnit().volume + " / " + df1.format(fuelCosts) + group.getCurrencySymbol(unit.getSetting().currency));
        holder.fuelCosts.setTextColor(textColor);

        holder.driver.setText(driverName);
        holder.timeFrom.setText(cz.solledor.nil.util.Formater.time(positionFrom.time, cz.solledor.nil.util.Formater.getFormat(context, Formater.TIME), unit.getSetting().timezone));
        holder.timeFrom.setTextColor(textColor);
        if (canView) {
            holder.positionFrom.setText(positionFrom.name);
        } else {
            holder.positionFrom.setText(context.getString(R.string.suppressed_information));
        }
        // Stop rows go in first, then border rows. Border.addBorder receives the number of stops,
        // which is how many rows addWork has just inserted.
        addWork(context, unit, row);
        Border.addBorder(borderList, workList.size(), context, unit, row, 2);

        // A flagged trip gets a pink row, and the journey color moves onto the checkbox alone.
        // Otherwise the whole row takes the journey color.
        View colorView = row;
        if (flag == 1) {
            row.setBackgroundColor(Color.rgb(255, 193, 193));
            colorView = holder.tripId;
        }
        Integer color = journeyType.getBackgroundColor();
        // Unfinished trips are shown in a lighter shade of the journey type color
        if (!finished) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            // hsv[2] is the brightness. Raising it by 0.1, for example from 0.6 to 0.7, gives the
            // lighter shade.
            hsv[2] += 0.1;
            color = Color.HSVToColor(hsv);
        }
        colorView.setBackgroundColor(color);

        // The setting selects the score display: "nothing" hides both score views, "progressbar"
        // shows bars, and any other value, including the default "icon", shows colored icons. Both
        // views are also hidden when the rider behavior is not set.
        String scoreDisplay = Configuration.getString(context, "trip.rider_score_icon_prorogress", "icon");
        if (riderBehavior.isSet() && !scoreDisplay.equals("nothing")) {

            if (scoreDisplay.equals("progressbar")) {
                holder.linearLayoutProgress.setVisibility(View.VISIBLE);
                holder.linearLayoutIcon.setVisibility(View.GONE);

                // Each bar shows 100 minus the score, with the secondary progress fixed at 100.
                // For example, a score of 30 fills the bar to 70.
                int acceleration = 100 - riderBehavior.getAcceleration();
                holder.acceleration.setProgress(acceleration);
                holder.acceleration.setSecondaryProgress(100);
                int breaking = 100 - riderBehavior.getBreaking();
                holder.breaking.setProgress(breaking);
                holder.breaking.setSecondaryProgress(100);
                int cornering = 100 - riderBehavior.getCornering();
                holder.cornering.setProgress(cornering);
                holder.cornering.setSecondaryProgress(100);

                holder.acceleration.invalidate();
                holder.breaking.invalidate();
                holder.cornering.invalidate();

            } else {
                holder.linearLayoutProgress.setVisibility(View.GONE);
                holder.linearLayoutIcon.setVisibility(View.VISIBLE);

                // The icon backgrounds are cast to GradientDrawable, so the layout must give these
                // icons a shape background, or the cast throws.
                GradientDrawable acceleration_drawable = (GradientDrawable) holder.acceleration_ic.getBackground();
                acceleration_drawable.setColor(riderBehavior.getAccelerationColor());

                GradientDrawable breaking_drawable = (GradientDrawable) holder.breaking_ic.getBackground();
                breaking_drawable.setColor(riderBehavior.getBreakingColor());

                GradientDrawable cornering_drawable = (GradientDrawable) holder.cornering_ic.getBackground();
                cornering_drawable.setColor(riderBehavior.getCorneringColor());
            }

        } else {
            holder.linearLayoutProgress.setVisibility(View.GONE);
            holder.linearLayoutIcon.setVisibility(View.GONE);
        }

        row.setTag(holder);
        return row;
    }

    /**
     * The matching children are collected first and removed afterwards. Removing them inside the
     * index loop would shift the later children and skip some of them.
     */
    public final void removeDynamicData(RecordCarTripViewHolder holder) {
        int size = holder.tripTable.getChildCount();
        ArrayList<View> viewsToClear = new ArrayList<View>();
        for (int i = 0; i < size; i++) {
            Object tag = holder.tripTable.getChildAt(i).getTag();
            if (tag != null && tag.equals("dynamic")) {
                viewsToClear.add(holder.tripTable.getChildAt(i));
            }
        }
        for (View vw : viewsToClear) {
            holder.tripTable.removeView(vw);
        }
    }

    /**
     * A flag of 1 gives red text. Every other value, including the default 0, gives black.
     */
    public final int getTextColor() {
        if (flag == 1) {
            return Color.RED;
        } else {
            return Color.BLACK;
        }
    }

    /**
     * Inflates one stop row per work entry and tags it "dynamic" so that removeDynamicData can
     * remove it at the next bind. An empty workList adds nothing.
     */
    public final void addWork(Context context, Unit unit, View row) {
        WorkViewHolder workViewHolder;
        if (workList.size() > 0) {
            LinearLayout table = (LinearLayout) row.findViewById(R.id.triptable);
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0, n = workList.size(); i < n; i++) {
                View workrow = inflater.inflate(R.layout.trip_stop, null);
                workViewHolder = new WorkViewHolder();
                workViewHolder.time_duration = (TextView) workrow.findViewById(R.id.time_duration);
                workViewHolder.position = (TextView) workrow.findViewById(R.id.position);
                workViewHolder.time_duration.setTextColor(Color.BLACK);
                workViewHolder.position.setTextColor(Color.BLACK);
                workrow.setTag("dynamic");
                Work work = ((Work) workList.get(i));
                String time_duration = cz.solledor.nil.util.Formater.time(work.position.time, cz.solledor.nil.util.Formater.getFormat(context, Formater.TIME), unit.getSetting().timezone) + " / " + work.duration;
                workViewHolder.time_duration.setText(time_duration);
                workViewHolder.position.setText(work.position.name);
                // Stops are inserted from index 2 in list order, after the first two children of
                // triptable. For example, three stops land at indexes 2, 3 and 4.
                table.addView(workrow, i + 2);
            }
        }
    }

    /**
     * Caches the views looked up once when a row is inflated, so a reused row skips findViewById.
     */
    public static class RecordCarTripViewHolder {
        public CheckBox tripId;
        public TextView timeTo;
        public TextView distance;
        public TextView timeBetween;
        public TextView fuelCosts;
        public TextView averageSpeed;
        public TextView maxSpeed;
        public TextView driver;
        public TextView timeFrom;
        public TextView positionTo;
        public TextView positionFrom;
        public LinearLayout tripTable;
        public ProgressBar acceleration;
        public ProgressBar breaking;
        public ProgressBar cornering;
        public ImageView acceleration_ic;
        public ImageView breaking_ic;
        public ImageView cornering_ic;
        public LinearLayout linearLayoutProgress;
        public LinearLayout linearLayoutIcon;
    }

    /**
     * Holds the two text views of one stop row while addWork fills it.
     */
    public static class WorkViewHolder {
        public TextView time_duration;
        public TextView position;
    }

    public Position getPositionFrom() {
        return positionFrom;
    }

    public Position getPositionTo() {
        return positionTo;
    }

    public ArrayList getWorkList() {
        return workList;
    }

    public ArrayList getBorderList() {
        return borderList;
    }

    public Integer getMaxSpeed() {
        return maxSpeed;
    }

    public String getDriverName() {
        return driverName;
    }

    public double getConsumption() {
        return consumption;
    }

    public double getFuelCosts() {
        return fuelCosts;
    }

    public RiderBehavior getRiderBehavior() {
        return riderBehavior;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly. The boxed Integer and
        // Boolean fields are unboxed when written. Both lists are written with writeList, so their
        // elements must be types a Parcel can write.
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(canView ? 1 : 0);
        dest.writeInt(finished ? 1 : 0);
        dest.writeParcelable(positionFrom, 0);
        dest.writeParcelable(positionTo, 0);
        dest.writeDouble(length);
        dest.writeInt(duration);
        dest.writeList(borderList);
        dest.writeList(workList);
        dest.writeInt(maxSpeed);
        dest.writeString(driverName);
        dest.writeInt(rideId);
        dest.writeDouble(consumption);
        dest.writeDouble(fuelCosts);
        dest.writeParcelable(riderBehavior, 0);
        dest.writeInt(flag);
        dest.writeInt(timeBetween);
    }

    /**
     * Rebuilds a RecordCarTrip through the Parcel constructor.
     */
    public static final Parcelable.Creator<RecordCarTrip> CREATOR = new Parcelable.Creator<RecordCarTrip>() {
        public RecordCarTrip createFromParcel(Parcel in) {
            return new RecordCarTrip(in);
        }

        public RecordCarTrip[] newArray(int size) {
            return new RecordCarTrip[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel writes them. tripFragment is not parcelled; the trip
     * list hands it to a restored trip (through DayRecord.setTripFragment) before drawing it.
     */
    public RecordCarTrip(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        canView = in.readInt() == 1 ? true : false;
        finished = in.readInt() == 1 ? true : false;
        positionFrom = in.readParcelable(Position.class.getClassLoader());
        positionTo = in.readParcelable(Position.class.getClassLoader());
        length = in.readDouble();
        duration = in.readInt();
        borderList = in.readArrayList(Border.class.getClassLoader());
        workList = in.readArrayList(Work.class.getClassLoader());
        maxSpeed = in.readInt();
        driverName = in.readString();
        rideId = in.readInt();
        consumption = in.readDouble();
        fuelCosts = in.readDouble();
        riderBehavior = in.readParcelable(RiderBehavior.class.getClassLoader());
        flag = in.readInt();
        timeBetween = in.readInt();
    }

    /**
     * The new flag shows only when getView runs again: 1 gives red text and a pink row.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setType(Integer type) {
        this.type = type;
    }

}
