/*
 * Represents a trip notice, extending BaseNotice with time, place name, coordinates and a
 * description, and renders it as a selectable row in the trip list. Each notice built from JSON
 * takes its id from the class-wide counter. Every Parcel also carries the counter value, so
 * restoring records keeps new ids ahead of the restored ones. getView links the row checkbox to
 * the owning TripFragment, reporting the row's group and child position on click, and widens the
 * checkbox's touch area to the left after layout.
 */
package eu.melrito.model.record;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solledor.nil.util.Formater;
import cz.solledor.nil.widget.CheckBox;

import eu.melrito.BaseNotice;
import eu.melrito.fragments.TripFragment;
import eu.shared.Util.ScreenUtil;

import libs.org.json.JSONArray;

import nv.logistic.R;

public class RecordNotice extends BaseNotice {

    public int time;
    public String position;
    public boolean defined;
    public Double lat;
    public Double lng;
    public String description;
    public TripFragment tripFragment;
    public int id;
    /**
     * Shared by all instances in the process, this holds the next id to hand out. It is raised by
     * each JSON construction and by each Parcel restore.
     */
    public static int count = 0;

    public RecordNotice(Parcel in) {
        // type is a field inherited from BaseNotice. The read order here must match writeToParcel,
        // including the trailing counter value.
        type = in.readInt();
        time = in.readInt();
        position = in.readString();
        defined = in.readInt() == 1;
        lat = in.readDouble();
        lng = in.readDouble();
        description = in.readString();
        id = in.readInt();
        // Restoring a notice moves the shared counter up to the value saved at write time, never
        // back, so later notices get unused ids.
        count = Math.max(count, in.readInt());
    }

    public RecordNotice(JSONArray array, TripFragment tripFragment) {
        // Unlike the other records, time comes before type here: position 1 is time and position 2
        // is type.
        time = array.getInt(1);
        type = array.getInt(2);
        position = array.getString(3);
        defined = array.getInt(4) == 1;
        lat = array.getDouble(5);
        lng = array.getDouble(6);
        description = array.getString(7);
        // With count at 3, this notice gets id 3 and the counter moves to 4.
        id = RecordNotice.count;
        RecordNotice.count++;
        this.tripFragment = tripFragment;
    }

    public static final Creator<RecordNotice> CREATOR = new Creator<RecordNotice>() {
        @Override
        public RecordNotice createFromParcel(Parcel in) {
            return new RecordNotice(in);
        }

        @Override
        public RecordNotice[] newArray(int size) {
            return new RecordNotice[size];
        }
    };


    @Override
    public Double getLat() {
        return lat;
    }

    @Override
    public Double getLng() {
        return lng;
    }

    @Override
    public String getPosition() {
        return position;
    }

    @Override
    public int getTime() {
        return time;
    }

    /**
     * tripFragment is set by the JSON constructor, or for a restored notice by
     * DayRecord.setTripFragment before the trip list draws it.
     */
    public View getView(final Context context, boolean isChecked, final int groupPosition, final int childPosition) {
        View view = LayoutInflater.from(context).inflate(R.layout.component_notice, null);
        TextView noticePosition = (TextView) view.findViewById(R.id.notice_destination);
        TextView noticeTime = (TextView) view.findViewById(R.id.notice_time);
        TextView noticeDescription = (TextView) view.findViewById(R.id.notice_description);
        ImageView noticeIcon = (ImageView) view.findViewById(R.id.notice_icon);
        noticeIcon.setImageResource(getIcon());
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.noticeid);
        checkBox.setValue(Integer.toString(id));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tripFragment.onTripSelect(v, groupPosition, childPosition);
            }
        });
        checkBox.setChecked(isChecked);
        // checkBox is used inside the Runnable below, which needs it effectively final; it is
        // never reassigned in this method.
        final View parent = (View) checkBox.getParent();
        // Extend the checkbox touch area to the left
        parent.post(new Runnable() {
            public void run() {

                Rect delegateArea = new Rect();
                checkBox.getHitRect(delegateArea);
                delegateArea.left = (int) (delegateArea.left - ScreenUtil.dpToPx(context, 35.0));
                TouchDelegate touchDelegate = new TouchDelegate(delegateArea, checkBox);
                parent.setTouchDelegate(touchDelegate);
            }
        });
        noticePosition.setText(position);
        // Shows hours and minutes only, through the two-argument Formater.time with no timezone,
        // unlike trip rows, which pass the unit's timezone.
        noticeTime.setText(Formater.time(time, "HH:mm"));
        noticeDescription.setText(description);

        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeInt(time);
        parcel.writeString(position);
        parcel.writeInt(defined ? 1 : 0);
        parcel.writeDouble(lat);
        parcel.writeDouble(lng);
        parcel.writeString(description);
        parcel.writeInt(id);
        // This is the class counter at write time, not this notice's id. It is written last and
        // must stay last to match the read order.
        parcel.writeInt(count);
    }
}
