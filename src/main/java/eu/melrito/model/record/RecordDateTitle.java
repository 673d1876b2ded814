/*
 * Holds the header of a group of trip records, either one date or a from-to range. It builds a
 * list header row from it and sends it through a Parcel as three ints. A time of -1 marks range
 * mode, in which timeFrom and timeTo are used, and both constructors narrow their long arguments
 * to int.
 */
package eu.melrito.model.record;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import eu.melrito.model.unit.Unit;
import eu.melrito.util.Formater;

import nv.logistic.R;

public class RecordDateTitle implements Parcelable {

    public Integer time;
    public Integer timeTo;
    public Integer timeFrom;

    /**
     * Single-date mode: time takes the date narrowed to int, and the range fields stay 0.
     */
    public RecordDateTitle(long date) {
        time = -1;
        timeFrom = 0;
        timeTo = 0;
        time = (int) date;
    }

    /**
     * Range mode: time stays -1, which is how getView picks the range branch.
     */
    public RecordDateTitle(long from, long to) {
        time = -1;
        timeFrom = 0;
        timeTo = 0;
        timeFrom = (int) from;
        timeTo = (int) to;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
        dest.writeInt(timeFrom);
        dest.writeInt(timeTo);
    }

    public static final Parcelable.Creator<RecordDateTitle> CREATOR = new Parcelable.Creator<RecordDateTitle>() {
        public RecordDateTitle createFromParcel(Parcel in) {
            return new RecordDateTitle(in);
        }

        public RecordDateTitle[] newArray(int size) {
            return new RecordDateTitle[size];
        }
    };

    /**
     * Always inflates a fresh row, and convertView is not used. All dates are formatted in GMT.
     * The select-all button is hidden in both range branches and left visible only for a single
     * date.
     */
    public View getView(Context context, Unit unit, View convertView) {

        View row = LayoutInflater.from(context).inflate(R.layout.component_list_group, null);
        
        final RecordDateTitleViewHolder holder;
        holder = new RecordDateTitleViewHolder();
        holder.date = (TextView) row.findViewById(R.id.lblListHeader);
        row.setTag(holder);
        if (time != -1) {
            holder.date.setText(cz.solledor.nil.util.Formater.time(time, cz.solledor.nil.util.Formater.getFormat(context, Formater.DATE), "GMT"));            
        } else {
            // equals compares the Integer values. For example, from 86400 to 172800 prints "A-B",
            // while equal ends print one date.
            if (!timeFrom.equals(timeTo)) {
                row.findViewById(R.id.selectAllButton).setVisibility(View.GONE);
                holder.date.setText((new StringBuilder())
                       .append(cz.solledor.nil.util.Formater.time(timeFrom, cz.solledor.nil.util.Formater.getFormat(context, Formater.DATE), "GMT"))
                       .append("-")
                         .append(cz.solledor.nil.util.Formater.time(timeTo, cz.solledor.nil.util.Formater.getFormat(context, Formater.DATE), "GMT"))
                        .toString());
            } else {
                row.findViewById(R.id.selectAllButton).setVisibility(View.GONE);
                holder.date.setText(cz.solledor.nil.util.Formater.time(timeFrom, cz.solledor.nil.util.Formater.getFormat(context, Formater.DATE), "GMT"));
            }
        }
        return row;
    }

    public static class RecordDateTitleViewHolder {
        public TextView date;
    }

    /**
     * Reads the three ints in the order writeToParcel writes them.
     */
    public RecordDateTitle(Parcel in) {
        time = in.readInt();
        timeFrom = in.readInt();
        timeTo = in.readInt();
    }

}
