/*
 * Binds a list of SensorData to compact RecyclerView rows that show only the value and the sensor
 * icon. Holders are created from the simple item layout and filled per position in
 * onBindViewHolder. The list is kept by reference, so the caller must notify the adapter after
 * changing it.
 */
package eu.melrito.widget;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.melrito.model.unit.SensorData;
import eu.melrito.util.SensorIconManager;

import java.util.ArrayList;

import nv.logistic.R;

public class SensorDataAdapterSimple extends RecyclerView.Adapter<SensorDataAdapterSimple.SensorDataViewHolder> {

    public final ArrayList sensorDataList;

    public SensorDataAdapterSimple(ArrayList sensorDataList) {
        this.sensorDataList = sensorDataList;
    }

    @Override
    public int getItemCount() {
        return sensorDataList.size();
    }

    @Override
    public void onBindViewHolder(SensorDataViewHolder holder, int position) {
        SensorData data = (SensorData) sensorDataList.get(position);
        // The space and unit are added only when the unit is non-empty, e.g. "12" with unit ""
        // stays "12", while unit "V" gives "12 V".
        String value = (data.getUnit().equals("")) ? data.getValue() : data.getValue() + " " + data.getUnit();
        holder.value.setText(value);
        // An unknown icon shows the unknown sensor icon and an empty color no tint, so nothing is
        // left from a recycled row.
        holder.icon.clearColorFilter();
        if (!data.isUnknownIcon()) {
            // SensorIconManager maps the data's icon key to a drawable resource.
            holder.icon.setImageResource(SensorIconManager.getResource(data.getIcon()));
            if (!data.getColor().equals("")) {
                // SRC_IN paints the whole icon shape in the parsed color; the string must be in a
                // form Color.parseColor accepts.
                holder.icon.setColorFilter(Color.parseColor(data.getColor()), PorterDuff.Mode.SRC_IN);
            }
        } else {
            holder.icon.setImageResource(R.drawable.ic_sensor_es_unknown);
        }
    }

    @Override
    public SensorDataViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.component_sensor_data_simple_item, viewGroup, false);
        return new SensorDataViewHolder(v);
    }

    public static class SensorDataViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView value;

        /**
         * Looks up the two views once so each bind only sets their content.
         */
        public SensorDataViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.sensor_icon);
            value = (TextView) itemView.findViewById(R.id.sensor_value);
        }
    }
}
