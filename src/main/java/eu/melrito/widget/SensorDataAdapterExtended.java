/*
 * Binds a list of SensorData to RecyclerView rows showing the value with its unit, an icon, the
 * sensor name and a time difference. onCreateViewHolder inflates the extended item layout, and the
 * holder looks up its four views once. onBindViewHolder then fills those views for each position.
 * The list is held by reference, so changes to it appear only after the caller notifies the
 * adapter.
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

public class SensorDataAdapterExtended extends RecyclerView.Adapter<SensorDataAdapterExtended.SensorDataViewHolder> {

    public final ArrayList sensorDataList;

    public SensorDataAdapterExtended(ArrayList sensorDataList) {
        this.sensorDataList = sensorDataList;
    }

    @Override
    public int getItemCount() {
        return sensorDataList.size();
    }

    @Override
    public void onBindViewHolder(SensorDataViewHolder holder, int position) {
        SensorData data = (SensorData) sensorDataList.get(position);
        // The unit is always appended after a space, e.g. value 12 with unit V gives "12 V", and
        // an empty unit leaves "12 ".
        String value = data.getValue() + " " + data.getUnit();
        holder.value.setText(value);
        // An unknown icon shows the unknown sensor icon and an empty color no tint, so a recycled
        // holder keeps neither the previous row's icon nor its tint.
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
        holder.title.setText(data.getName());
        holder.time.setText(data.getTimeDiff());
    }

    @Override
    public SensorDataViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.component_sensor_data_extended_item, viewGroup, false);
        return new SensorDataViewHolder(v);
    }

    public static class SensorDataViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView value;
        public TextView title;
        public TextView time;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        public SensorDataViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.sensor_icon);
            value = (TextView) itemView.findViewById(R.id.sensor_value);
            title = (TextView) itemView.findViewById(R.id.sensor_title);
            time = (TextView) itemView.findViewById(R.id.sensor_time);
        }
    }
}
