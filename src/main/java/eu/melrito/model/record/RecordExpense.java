/*
 * Holds one expense entry of a trip and moves it between a JSON row, an Android Parcel and a list
 * row view. The JSON constructor reads array positions 1 to 8 and leaves position 0 unread. The
 * Parcel constructor and writeToParcel share one field order that must stay identical on both
 * sides. getView formats the stored price and looks up the currency symbol through the group held
 * by AppState.
 */
package eu.melrito.model.record;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import eu.melrito.model.unit.Unit;
import eu.melrito.util.AppState;
import eu.melrito.util.Configuration;

import java.text.DecimalFormat;

import libs.org.json.JSONArray;

import nv.logistic.R;

public class RecordExpense implements Parcelable {
    public Integer id;
    public String type;
    public Integer time;
    public Double price;
    public String description;
    public Double vat;
    public Integer paymentMethod;
    public String currencyCode;

    /**
     * Fields are read in exactly the order writeToParcel writes them, so adding or moving a field
     * means changing both methods together.
     */
    public RecordExpense(Parcel in) {
        id = in.readInt();
        time = in.readInt();
        type = in.readString();
        price = in.readDouble();
        description = in.readString();
        vat = in.readDouble();
        paymentMethod = in.readInt();
        currencyCode = in.readString();
    }

    /**
     * Array position 0 is skipped, and each getter throws if its position is missing or holds the
     * wrong type.
     */
    public RecordExpense(JSONArray array) {
        id = array.getInt(1);
        time = array.getInt(2);
        type = array.getString(3);
        price = array.getDouble(4);
        description = array.getString(5);
        vat = array.getDouble(6);
        paymentMethod = array.getInt(7);
        currencyCode = array.getString(8);
    }

    public static final Creator<RecordExpense> CREATOR = new Creator<RecordExpense>() {
        @Override
        public RecordExpense createFromParcel(Parcel in) {
            return new RecordExpense(in);
        }

        @Override
        public RecordExpense[] newArray(int size) {
            return new RecordExpense[size];
        }
    };

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDescription() {
        return description;
    }

    public Integer getId() {
        return id;
    }

    public Integer getPaymentMethod() {
        return paymentMethod;
    }

    public Double getPrice() {
        return price;
    }

    public Integer getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public Double getVat() {
        return vat;
    }

    public View getView(Context context, Unit unit, View view) {
        View row = LayoutInflater.from(context).inflate(R.layout.component_trip_item_expense, null);
        TextView expenseName = (TextView) row.findViewById(R.id.expenseName);
        TextView priceText = (TextView) row.findViewById(R.id.price);
        expenseName.setText(Configuration.getExpenseName(context, type));
        String symbol = AppState.getActualGroup().getCurrencySymbol(currencyCode);
        // The price gets two fixed decimals: a price of 12.5 shows as "12.50", followed by a space
        // and the symbol.
        priceText.setText(new DecimalFormat("0.00").format(price) + " " + symbol);

        return row;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The boxed fields are unboxed here, so a null id, time, price, vat or paymentMethod
        // throws a NullPointerException.
        parcel.writeInt(id);
        parcel.writeInt(time);
        parcel.writeString(type);
        parcel.writeDouble(price);
        parcel.writeString(description);
        parcel.writeDouble(vat);
        parcel.writeInt(paymentMethod);
        parcel.writeString(currencyCode);
    }
}
