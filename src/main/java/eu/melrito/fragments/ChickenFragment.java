/*
 * Lists timestamped readings for the current unit over one day, week or month: ventilation, target
 * temperature, three box temperatures, CO2, fresh air and an alarm text. The window start and
 * length come from the launching intent; getTimeTo derives the inclusive end, and init writes the
 * date label from both. downloadData sends the unit, group, range and valid-only flag to a JSON
 * endpoint, and onDownloadDataListener stores the returned array and has parseData append rows to
 * chickenData, the same list ChickenDataAdapter renders. The previous and next buttons shift the
 * start by one period and reload, which empties the list before fetching again. All dates are
 * computed and shown in GMT.
 */
package eu.melrito.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.solledor.nil.BaseFragment;

import eu.melrito.model.ChickenData;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.AppState;
import eu.melrito.util.Formater;
import eu.melrito.util.RequestData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;

public class ChickenFragment extends BaseFragment {
    public Unit unit;
    public JSONArray data;
    public TextView date;
    /**
     * Start of the shown window in epoch seconds; goPrev and goNext move it.
     */
    public int currentTimeFrom;
    /**
     * Window length in seconds: 86400 for a day, 604800 for a week, and 2592000 for a month, whose
     * real length is taken from the calendar.
     */
    public int currentTimeInterval;
    public boolean showOnlyValidPoints;
    public String pageTitle;
    /**
     * Shared with the adapter by reference, so clearing or adding here changes what the list shows
     * after notifyDataSetChanged.
     */
    public ArrayList chickenData = new ArrayList();
    public ChickenDataAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry these extras; a missing int reads as 0, and a missing
        // title as null.
        final Bundle extras = getActivity().getIntent().getExtras();
        currentTimeFrom = extras.getInt("time.from");
        currentTimeInterval = extras.getInt("interval");
        showOnlyValidPoints = extras.getBoolean("valid_position");
        pageTitle = extras.getString("title");
        unit = AppState.getActualUnit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(pageTitle);
        View view = inflater.inflate(R.layout.fragment_chicken, container, false);
        date = (TextView) view.findViewById(R.id.date);

        view.findViewById(R.id.btnprevious).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goPrev();
            }
        });
        view.findViewById(R.id.btnnext).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goNext();
            }
        });

        ListView listData = (ListView)  view.findViewById(R.id.chickenList);
        adapter = new ChickenDataAdapter(chickenData);
        listData.setAdapter(adapter);

        // The label is written before any request, so the range shows while data loads.
        init();

        // When data is already held from an earlier download, the recreated view reuses
        // chickenData without a new request.
        if (data == null) {
            downloadData();
        }
        return view;
    }

    public final void downloadData() {
        int currentTimeTo = getTimeTo();
        List params = new ArrayList();
        params.add(new BasicNameValuePair("d", unit.getId().toString()));
        params.add(new BasicNameValuePair("c", AppState.getActualGroup().getId().toString()));
        params.add(new BasicNameValuePair("e", String.valueOf(currentTimeFrom)));
        params.add(new BasicNameValuePair("k", String.valueOf(currentTimeTo)));
        params.add(new BasicNameValuePair("g", showOnlyValidPoints ? "1" : "0"));

        // Request code 1 is the only request this fragment makes, so onDownloadDataListener does
        // not check it.
        executeRequestAsyncJsonArray(RequestData.prepareUrl("/cnt/mobile/chickenList", "https://"), params, 1);
    }

    @Override
    public void onDownloadDataListener(Object result, Response response, int requestCode) {
        super.onDownloadDataListener(result, response, requestCode);
        data = (JSONArray) result;
        // An empty array shows a toast, but parseData still runs and refreshes the list with no
        // rows.
        if (data.length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.no_data_found), Toast.LENGTH_LONG).show();
        }
        parseData();
    }

    public final int getTimeTo() {
        // A day, or any interval not recognised below, gives a one-day window. The minus one makes
        // the end inclusive: a week starting at 0 ends at 0 + 7 × 86400 − 1 = 604799.
        int multiple = 1;
        // intervals in seconds: day, week, month
        if (currentTimeInterval != 86400) {
            if (currentTimeInterval == 604800) {
                multiple = 7;
            } else if (currentTimeInterval == 2592000) {
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                c.setTimeInMillis(currentTimeFrom * 1000L);
                // The month window spans the number of days in the start's month; a 30-day month
                // gives from + 2591999.
                multiple = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
        }
        return currentTimeFrom + (multiple * 86400) - 1;
    }

    public final void goPrev() {
        // Day and week windows move by their fixed length.
        int periodLength = currentTimeInterval;
        if (currentTimeInterval == 2592000) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.setTimeInMillis(currentTimeFrom * 1000L);
            // Going back a month moves by the length of the previous month, so a start on the
            // first of a month lands on the first of the month before; if that month has 31 days,
            // the start moves back 2678400 seconds.
            calendar.roll(Calendar.MONTH, -1);
            periodLength = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) * 86400;
        }
        currentTimeFrom = currentTimeFrom - periodLength;
        reload();
    }

    public final void goNext() {
        int periodLength = currentTimeInterval;
        if (currentTimeInterval == 2592000) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.setTimeInMillis(currentTimeFrom * 1000L);
            // Going forward moves by the current month's length, so the start lands on the first
            // of the next month.
            periodLength = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) * 86400;
        }
        currentTimeFrom = currentTimeFrom + periodLength;
        reload();
    }

    public final void init() {
        final String format = cz.solledor.nil.util.Formater.getFormat(getActivity(), Formater.DATE);
        String dateText;
        dateText = cz.solledor.nil.util.Formater.time(currentTimeFrom, format, "GMT");
        // A one-day window shows only its start date; longer windows show "start - end", using the
        // inclusive end from getTimeTo.
        if (currentTimeInterval != 86400) {
            int timeTo = getTimeTo();
            dateText += " - " + cz.solledor.nil.util.Formater.time(timeTo, format, "GMT");
        }
        date.setText(dateText);
    }

    /**
     * Reload the page
     */
    public final void reload() {
        // Clearing first stops old rows being kept when new rows are added; the list refreshes
        // only once parseData runs.
        chickenData.clear();
        init();
        downloadData();
    }

    /**
     * Caches a row's views in its tag, so recycled rows skip the findViewById lookups.
     */
    public static class ChickenHolder {
        public TextView time;
        public TextView date;
        public TextView ventilation;
        public TextView targetTemperature;
        public TextView temperatureBox1;
        public TextView temperatureBox2;
        public TextView temperatureBox3;
        public TextView CO2;
        public TextView freshAir;
        public TextView alarm;
        public View alarmFrame;
    }

    public final void parseData() {
        try {
            for (int i = 0; i < data.length(); i++) {
                // Each row is an inner array whose column 0 is an integer timestamp and whose
                // columns 1 to 8 are read as strings.
                JSONArray array = data.getJSONArray(i);
                // columns: timestamp, ventilation, target temperature, box 1-3 temperatures, CO2, fresh air, alarm
                chickenData.add(new ChickenData(array.getInt(0), array.getString(1),
                        array.getString(2),
                        array.getString(3),
                        array.getString(4),
                        array.getString(5),
                        array.getString(6),
                        array.getString(7),
                        array.getString(8)));
            }
        } catch (JSONException e) {
        }
        // A JSONException ends the loop early; rows already added stay, and the adapter is still
        // refreshed.
        adapter.notifyDataSetChanged();
    }

    public class ChickenDataAdapter extends BaseAdapter {

        public ArrayList chickenData;
        public String formatDate;
        public String formatTime;

        public ChickenDataAdapter(ArrayList chickenData) {
            super();
            this.chickenData = chickenData;
            // Date and time formats are read once, when the adapter is built, and reused for every
            // row.
            formatDate = cz.solledor.nil.util.Formater.getFormat(getActivity(), Formater.DATE);
            formatTime = cz.solledor.nil.util.Formater.getFormat(getActivity(), Formater.TIME);
        }

        @Override
        public int getCount() {
            return chickenData.size();
        }

        @Override
        public Object getItem(int position) {
            return chickenData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChickenHolder holder;
            ChickenData data = (ChickenData)getItem(position);
            // A null convertView means a fresh row, so its views are looked up once and kept in
            // the holder; recycled rows reuse the holder from their tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.component_chicken_item, parent, false);
                holder = new ChickenHolder();
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.ventilation = (TextView) convertView.findViewById(R.id.ventilation);
                holder.targetTemperature = (TextView) convertView.findViewById(R.id.targetTemperature);
                holder.temperatureBox1 = (TextView) convertView.findViewById(R.id.temperatureBox1);
                holder.temperatureBox2 = (TextView) convertView.findViewById(R.id.temperatureBox2);
                holder.temperatureBox3 = (TextView) convertView.findViewById(R.id.temperatureBox3);
                holder.CO2 = (TextView) convertView.findViewById(R.id.CO2);
                holder.freshAir = (TextView) convertView.findViewById(R.id.freshAir);
                holder.alarmFrame = convertView.findViewById(R.id.alarmFrame);
                holder.alarm = (TextView) convertView.findViewById(R.id.alarm);
                convertView.setTag(holder);
            } else {
                holder = (ChickenHolder) convertView.getTag();
            }
            holder.time.setText(cz.solledor.nil.util.Formater.time(data.getTimestamp(), formatTime));
            // The same timestamp is shown twice, as a time and as a bracketed date.
            holder.date.setText("(" + cz.solledor.nil.util.Formater.time(data.getTimestamp(), formatDate) + ")");
            holder.ventilation.setText(data.getVentilation());
            holder.targetTemperature.setText(data.getTargetTemperature());
            holder.temperatureBox1.setText(data.getTemperatureBox1());
            holder.temperatureBox2.setText(data.getTemperatureBox2());
            holder.temperatureBox3.setText(data.getTemperatureBox3());
            holder.CO2.setText(data.getCO2());
            holder.freshAir.setText(data.getFreshAir());
            holder.alarm.setText(data.getAlarm());
            // The alarm frame is hidden for empty alarm text. It is set on every call, because
            // recycled rows keep the visibility left by earlier data.
            if (data.getAlarm().isEmpty()) {
                holder.alarmFrame.setVisibility(View.GONE);
            } else {
                holder.alarmFrame.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
    
}
