/*
 * Holds one fueling entry of a trip. It is built from a JSON row or a Parcel and written back to a
 * Parcel in the same field order. The full flag travels as an int, where 1 means true and any
 * other value reads as false. getView uses a tank-level layout when neither quantity nor unit
 * price is positive. Otherwise it uses a purchase layout with fuel type, volume, total cost and
 * unit price, taking the volume unit from the passed Unit and the currency symbol from the group
 * in AppState.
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

public class RecordFueling implements Parcelable {
    public Integer id;
    public Integer time;
    public Double quantity;
    public Double pricePerUnit;
    public Boolean full;
    public Integer type;
    public Double tankValue;
    public Integer paymentMethod;
    /**
     * Unlike the other numeric fields this one is a primitive, so getVat boxes it on each call.
     */
    public double vat;
    public String currencyCode;

    public RecordFueling(Parcel in) {
        id = in.readInt();
        time = in.readInt();
        quantity = in.readDouble();
        pricePerUnit = in.readDouble();
        full = in.readInt() == 1;
        type = in.readInt();
        tankValue = in.readDouble();
        paymentMethod = in.readInt();
        vat = in.readDouble();
        currencyCode = in.readString();
    }

    /**
     * Positions 1 to 10 are read, and position 0 is skipped.
     */
    public RecordFueling(JSONArray array) {
        id = array.getInt(1);
        time = array.getInt(2);
        quantity = array.getDouble(3);
        pricePerUnit = array.getDouble(4);
        full = array.getInt(5) == 1;
        type = array.getInt(6);
        tankValue = array.getDouble(7);
        paymentMethod = array.getInt(8);
        vat = array.getDouble(9);
        currencyCode = array.getString(10);
    }

    public static final Creator<RecordFueling> CREATOR = new Creator<RecordFueling>() {
        @Override
        public RecordFueling createFromParcel(Parcel in) {
            return new RecordFueling(in);
        }

        @Override
        public RecordFueling[] newArray(int size) {
            return new RecordFueling[size];
        }
    };

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Integer getId() {
        return id;
    }

    public Integer getPaymentMethod() {
        return paymentMethod;
    }

    public Double getPricePerUnit() {
        return pricePerUnit;
    }

    public Double getQuantity() {
        return quantity;
    }

    public Double getTankValue() {
        return tankValue;
    }

    public Integer getTime() {
        return time;
    }

    public Integer getType() {
        return type;
    }

    public Double getVat() {
        return vat;
    }

    public View getView(Context context, Unit unit, View view) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View row;
        // Both values must be zero or below to get the tank-level row. A record with quantity 0
        // and a positive unit price still takes the purchase branch.
        if ((quantity <= 0) && (pricePerUnit <= 0)) {
            row = inflater.inflate(R.layout.component_trip_item_fueling_full, null);
            TextView tankValueText = (TextView) row.findViewById(R.id.tankValue);
            // The value is not rounded and has no space before the unit: a tankValue of 40.0
            // prints as "40.0" directly followed by the volume text.
            tankValueText.setText(tankValue + unit.getMeasuringUnit().volume);
        } else {
            row = inflater.inflate(R.layout.component_trip_item_fueling, null);
            // This local holds the symbol and hides the field, so the lookup must use
            // this.currencyCode. The local TextView named quantity below likewise hides its field,
            // so the code uses this.quantity.
            String currencyCode = AppState.getActualGroup().getCurrencySymbol(this.currencyCode);
            String volume = unit.getMeasuringUnit().volume;
            TextView fueling = (TextView) row.findViewById(R.id.fueling);
            TextView quantity = (TextView) row.findViewById(R.id.quantity);
            TextView totalPrice = (TextView) row.findViewById(R.id.total_price);
            TextView pricePerTitle = (TextView) row.findViewById(R.id.price_per_title);
            TextView pricePer = (TextView) row.findViewById(R.id.price_per);

            fueling.setText(Configuration.getFuel(context, type));
            quantity.setText(new DecimalFormat("0.0").format(this.quantity) + " " + volume);
            // The total is computed here rather than stored: 40.0 units at 1.459 give 58.36, shown
            // as "58.36".
            totalPrice.setText(new DecimalFormat("0.00").format(this.quantity * this.pricePerUnit) + " " + currencyCode);
            // append keeps any title text the layout already has and adds the volume unit and a
            // colon after it.
            pricePerTitle.append(volume + ":");
            pricePer.setText(new DecimalFormat("0.000").format(pricePerUnit) + " " + currencyCode);
        }

        return row;
    }

    public Boolean isFull() {
        return full;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeInt(time);
        parcel.writeDouble(quantity);
        parcel.writeDouble(pricePerUnit);
        // Written as 1 or 0 to match the int comparison in the Parcel constructor.
        parcel.writeInt(full ? 1 : 0);
        parcel.writeInt(type);
        parcel.writeDouble(tankValue);
        parcel.writeInt(paymentMethod);
        parcel.writeDouble(vat);
        parcel.writeString(currencyCode);
    }
}
