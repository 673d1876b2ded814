/*
 * Builds and holds the per-day groups of records for a period, walking backwards one day at a time
 * from a start time. setData turns a JSON array of days into DayRecordList groups, each opened by
 * a date title. It then appends either a single no-data group or, in some cases, a closing summary
 * group. The isEmpty flag and the time reached are carried through the Parcel together with the
 * groups.
 */
package eu.melrito.model.record;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import eu.melrito.fragments.TripFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import libs.org.json.JSONArray;

import nv.logistic.R;

public class DayList implements Parcelable, Iterable {
    public ArrayList list = new ArrayList();
    public boolean isEmpty = false;
    /**
     * Start time in seconds; setData moves it back by 86400 for every day entry, so afterwards it
     * is one day before the last processed entry.
     */
    public long time;

    public DayList(long currentTime) {
        time = currentTime;
    }


    public DayList(Parcel parcel) {
        Log.d("test", "dayList");
        time = parcel.readLong();
        DayRecordList[] dayRecordListArr = new DayRecordList[parcel.readInt()];
        parcel.readTypedArray(dayRecordListArr, DayRecordList.CREATOR);
        Collections.addAll(list, dayRecordListArr);
        isEmpty = parcel.readInt() == 1;

    }

    public static final Parcelable.Creator<DayList> CREATOR = new Parcelable.Creator() {
        public DayList createFromParcel(Parcel in) {
            return new DayList(in);
        }

        public DayList[] newArray(int size) {
            return new DayList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public DayRecordList get(int i) {
        return (DayRecordList) list.get(i);
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public Iterator iterator() {
        return list.iterator();
    }

    /**
     * jArr holds one entry per day, newest first. Example with time T and three entries: the days
     * are titled T, T-86400 and T-172800, lastDay ends at T-172800 and time at T-259200. Days with
     * no rows are skipped but still advance the time.
     */
    public void setData(JSONArray jArr, int type, TripFragment frag) {
        JSONArray dayRows;
        long startDay = time;
        long lastDay = time;
        RecordSummary daySummary = new RecordSummary(true);
        int size = jArr.length();
        for (int i = 0; i < size; i++) {
            dayRows = jArr.getJSONArray(i);

            if (dayRows.length() > 0) {
                DayRecordList dayRecordList = new DayRecordList(type);
                dayRecordList.add(new DayRecord(time));
                dayRecordList.setData(dayRows, frag);
                if (type == 1 || type == 8 || type == 9)
                    daySummary.add(dayRecordList.getSummary());
                list.add(dayRecordList);
            }
            lastDay = time;
            time = lastDay - 86400;
        }
        // When no day had rows, one group with a title for the range from lastDay to startDay plus
        // a message is added. With zero entries both bounds equal the start time.
        if (list.isEmpty()) {
            DayRecordList dayRecordList = new DayRecordList(type);
            DayRecord rangeTitle = new DayRecord(lastDay, startDay);
            DayRecord noDataMessage = new DayRecord(frag.getString(R.string.no_data_found));
            dayRecordList.add(rangeTitle);
            dayRecordList.add(noDataMessage);
            list.add(dayRecordList);
            isEmpty = true;
        } else if (size > 1 && (type == 1 || type == 8)) {
            DayRecordList dayRecordList = new DayRecordList(type);
            DayRecord summaryTitle = new DayRecord(frag.getString(R.string.summary));
            DayRecord summaryRecord = new DayRecord(daySummary);
            dayRecordList.add(summaryTitle);
            dayRecordList.add(summaryRecord);
            list.add(dayRecordList);
        }
    }

    public int size() {
        return list.size();
    }

    /**
     * The write order must match the Parcel constructor: time, count, groups, then the isEmpty
     * flag as 1 or 0.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeInt(list.size());
        dest.writeTypedArray((DayRecordList[]) list.toArray(new DayRecordList[list.size()]), flags);
        dest.writeInt(isEmpty ? 1 : 0);
    }


}
