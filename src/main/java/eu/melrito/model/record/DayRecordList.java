/*
 * One group of DayRecords, such as a day, tagged with the record type it was built for. setData
 * turns JSON rows into records and, for types 1, 8 and 9, appends a summary record that getSummary
 * later hands to DayList. In a Parcel the group is written as its type followed by a counted typed
 * array.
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

public class DayRecordList implements Parcelable, Iterable {
    public int type;
    public ArrayList list = new ArrayList();
    /**
     * This flag is not written to the Parcel, so a restored list starts with false.
     */
    public boolean isSelectedAll = false;

    public DayRecordList(int type) {
        this.type = type;
    }

    public DayRecordList(Parcel parcel) {
        Log.d("test", "dayRecordList");
        type = parcel.readInt();
        DayRecord[] dayRecordArr = new DayRecord[parcel.readInt()];
        parcel.readTypedArray(dayRecordArr, DayRecord.CREATOR);
        Collections.addAll(list, dayRecordArr);
    }

    public static final Parcelable.Creator<DayRecordList> CREATOR = new Creator() {
        public DayRecordList createFromParcel(Parcel in) {
            return new DayRecordList(in);
        }

        public DayRecordList[] newArray(int size) {
            return new DayRecordList[size];
        }
    };

    public void add(DayRecord item) {
        list.add(item);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DayRecord get(int i) {
        return (DayRecord) list.get(i);
    }

    /**
     * Only the last record is checked: it is the summary when setData appended one, and otherwise
     * null is returned. An empty list makes get(-1) throw.
     */
    public RecordSummary getSummary() {
        DayRecord record = (DayRecord) list.get(list.size() - 1);
        if (record.getType() == 1001) {
            return (RecordSummary) record.getObject();
        }
        return null;
    }

    public boolean isSelectedAll() {
        return isSelectedAll;
    }


    public Iterator iterator() {
        return list.iterator();
    }

    /**
     * Each row is added both to the list and to the running summary, which receives the whole
     * DayRecord.
     */
    public void setData(JSONArray jArr, TripFragment frag) {
        DayRecord item;
        int size = jArr.length();
        RecordSummary tripSummary = new RecordSummary(false);
        for (int i = 0; i < size; i++) {
            item = new DayRecord(jArr.getJSONArray(i), frag);
            list.add(item);
            tripSummary.add(item);
        }
        if (type == 1 || type == 8 || type == 9) {
            item = new DayRecord(tripSummary);
            list.add(item);
        }
    }

    public void setSelectedAll(boolean isSelectedAll) {
        this.isSelectedAll = isSelectedAll;
    }

    public int size() {
        return list.size();
    }

    /**
     * The count comes before the array because the reader sizes its array from it.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(list.size());
        dest.writeTypedArray((DayRecord[]) list.toArray(new DayRecord[list.size()]), 0);
    }
}
