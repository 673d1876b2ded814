/*
 * Wraps one row of a day list as a numeric type plus the Parcelable object that renders it. Types
 * 1 to 9 come from JSON rows, while 1000 (date title), 1001 (summary) and 1002 (message) are built
 * locally by DayList and DayRecordList. The type picks the concrete class in four places: when the
 * record is built, restored from a Parcel, drawn by getView and given a fragment. Those four
 * switches must stay in step when a type is added. Selection is kept as 0 or 1 so it travels in
 * the Parcel as an int.
 */
package eu.melrito.model.record;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import eu.melrito.fragments.TripFragment;
import eu.melrito.model.unit.Unit;

import libs.org.json.JSONArray;

public class DayRecord implements Parcelable {
    public Integer type;
    public Parcelable object = null;
    /**
     * Holds 1 when the row is selected and 0 otherwise; setSelected and isSelected convert to and
     * from boolean.
     */
    public int isSelected = 0;

    /**
     * Reads the type, then the object using the class loader of the class that type maps to, then
     * the selection flag, matching writeToParcel. Types 1 and 8 both restore a RecordCarTrip.
     */
    public DayRecord(Parcel parcel) {
        type = parcel.readInt();
        switch (type) {
            case 1:
            case 8:
                object = parcel.readParcelable(RecordCarTrip.class.getClassLoader());
                isSelected = parcel.readInt();
                break;
            case 2:
                object = parcel.readParcelable(RecordTrackerTrip.class.getClassLoader());
                isSelected = parcel.readInt();
                break;
            case 3:
                object = parcel.readParcelable(RecordFueling.class.getClassLoader());
                isSelected = parcel.readInt();
                break;
            case 4:
                object = parcel.readParcelable(RecordExpense.class.getClassLoader());
                isSelected = parcel.readInt();
                break;
            case 5:
                object = parcel.readParcelable(RecordTrackerEvents.class.getClassLoader());
                isSelected = parcel.readInt();
                break;
            case 6:
                object = parcel.readParcelable(RecordNotice.class.getClassLoader());
                isSelected = parcel.readInt();
                break;
            case 7:
                object = parcel.readParcelable(RecordInput.class.getClassLoader());
                isSelected = parcel.readInt();
                break;
            case 9:
                object = parcel.readParcelable(RecordCorrection.class.getClassLoader());
                isSelected = parcel.readInt();
                break;
            case 1000:
                object = parcel.readParcelable(RecordDateTitle.class.getClassLoader());
                isSelected = parcel.readInt();
                break;
            case 1001:
                object = parcel.readParcelable(RecordSummary.class.getClassLoader());
                isSelected = parcel.readInt();
                break;
            case 1002:
                object = parcel.readParcelable(RecordMessage.class.getClassLoader());
                isSelected = parcel.readInt();
                break;
            default:
                isSelected = parcel.readInt();
        }

    }

    public static final Parcelable.Creator<DayRecord> CREATOR = new Creator() {
        public DayRecord createFromParcel(Parcel in) {
            return new DayRecord(in);
        }

        public DayRecord[] newArray(int size) {
            return new DayRecord[size];
        }
    };

    /**
     * The type comes from index 0 of the row, and the whole row is handed to the matching record
     * class. A type not listed leaves object null.
     */
    public DayRecord(JSONArray row, TripFragment fragment) {
        type = row.getInt(0);
        switch (type) {
            case 1:
                object = new RecordCarTrip(row, fragment);
                break;
            case 2:
                object = new RecordTrackerTrip(row, fragment);
                break;
            case 3:
                object = new RecordFueling(row);
                break;
            case 4:
                object = new RecordExpense(row);
                break;
            case 5:
                object = new RecordTrackerEvents(row);
                break;
            case 6:
                object = new RecordNotice(row, fragment);
                break;
            case 7:
                object = new RecordInput(row, fragment);
                break;
            // Type 8 is built like a type 1 car trip but has flag 1 set on it.
            case 8:
                object = new RecordCarTrip(row, fragment);
                ((RecordCarTrip) object).setFlag(1);
                break;
            case 9:
                object = new RecordCorrection(row, fragment);
                break;
        }

    }


    /**
     * Date title for the single day at the given time.
     */
    public DayRecord(long time) {
        type = 1000;
        object = new RecordDateTitle(time);
    }

    /**
     * Date title covering a range; DayList uses it when no day had data.
     */
    public DayRecord(long currentTime, long nextDay) {
        type = 1000;
        object = new RecordDateTitle(currentTime, nextDay);
    }

    /**
     * The given summary object itself is stored, not a copy.
     */
    public DayRecord(RecordSummary daySummary) {
        type = 1001;
        object = daySummary;
    }

    public DayRecord(String message) {
        type = 1002;
        object = new RecordMessage(message);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public Parcelable getObject() {
        return object;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Dispatches to the held object's getView and passes the selection flag as a boolean to the
     * selectable types. Types 2 and 6 are not passed cView, so they do not receive the recycled
     * view. An unknown type returns cView unchanged.
     */
    public View getView(Context context, Unit unit, View cView, int drawableStart, int drawableEnd, ViewGroup mainView) {
        View view = cView;
        switch (type) {
            case 1:
            case 8:
            case 9:
                view = ((RecordCarTrip) object).getView(context, unit, cView, isSelected == 1, drawableStart, drawableEnd, mainView);
                break;
            case 2:
                view = ((RecordTrackerTrip) object).getView(context, unit, isSelected == 1, drawableStart, drawableEnd);
                break;
            case 3:
                view = ((RecordFueling) object).getView(context, unit, cView);
                break;
            case 4:
                view = ((RecordExpense) object).getView(context, unit, cView);
                break;
            case 5:
                view = ((RecordTrackerEvents) object).getView(context, unit, cView);
                break;
            case 6:
                view = ((RecordNotice) object).getView(context, isSelected == 1, drawableStart, drawableEnd);
                break;
            case 7:
                view = ((RecordInput) object).getView(context, unit, cView, isSelected == 1, drawableStart, drawableEnd);
                break;
            case 1000:
                view = ((RecordDateTitle) object).getView(context, unit, cView);
                break;
            case 1001:
                view = ((RecordSummary) object).getView(context, unit, cView);
                break;
            case 1002:
                view = ((RecordMessage) object).getView(context, unit, cView);
                break;
        }
        return view;
    }

    public boolean isSelected() {
        return isSelected == 1;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected ? 1 : 0;
    }

    /**
     * Hands the list's fragment to the held record, as the JSON constructor does; a record
     * restored from a Parcel has none, and its checkbox click needs it.
     */
    public void setTripFragment(TripFragment fragment) {
        // Types not listed here are left unchanged.
        switch (type) {
            case 1:
            case 8:
            case 9:
                ((RecordCarTrip) object).tripFragment = fragment;
                break;
            case 2:
                ((RecordTrackerTrip) object).tripFragment = fragment;
                break;
            case 6:
                ((RecordNotice) object).tripFragment = fragment;
                break;
            case 7:
                ((RecordInput) object).tripFragment = fragment;
                break;
        }
    }


    /**
     * writeParcelable records the object's class before its data, and the reading side picks the
     * class loader from the type. The field order must match the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeParcelable(object, 0);
        dest.writeInt(isSelected);

    }
}
