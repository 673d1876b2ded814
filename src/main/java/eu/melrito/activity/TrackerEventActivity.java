/*
 * Reads the events row and the unit from the intent extras and binds each event to a
 * component_tracker_event row through an anonymous ArrayAdapter. The date-time-second format is
 * resolved once in onCreate and shared by every row, and the unit's timezone turns each event
 * timestamp into local time.
 */
package eu.melrito.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.solledor.nil.BaseFragmentActivity;

import eu.melrito.model.TrackerEvent;
import eu.melrito.model.record.RecordTrackerEvents;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.Formater;

import nv.logistic.R;

/**
 * Lists the events of one tracker events row ("day_record", a RecordTrackerEvents): icon,
 * description and time in the unit's timezone.
 */
public class TrackerEventActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tracker_event);
		setTitle(R.string.activity_tracker_event);

		// The caller must put both "day_record" and "unit"; neither extra is checked for null
		// before use.
		RecordTrackerEvents record = getIntent().getExtras().getParcelable("day_record");
		final Unit unit = getIntent().getExtras().getParcelable("unit");
		final String format = cz.solledor.nil.util.Formater.getFormat(this, Formater.DATE_TIME_SECOND);

		ListView list = (ListView) findViewById(R.id.eventList);
		// With R.id.text as the text view, the base adapter first fills it with each event's
		// toString, which getView then overwrites with the description.
		list.setAdapter(new ArrayAdapter<TrackerEvent>(this, R.layout.component_tracker_event, R.id.text, record.getEvents()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base call inflates or reuses the row, so only its child views need filling
				// here.
				View row = super.getView(position, convertView, parent);
				TrackerEvent event = getItem(position);
				((TextView) row.findViewById(R.id.text)).setText(event.getDescription(getContext()));
				((TextView) row.findViewById(R.id.time)).setText(cz.solledor.nil.util.Formater.time(event.getTimestamp(), format, unit.getSetting().timezone));
				// getIcon is null for event types without an icon.
				((ImageView) row.findViewById(R.id.icon)).setImageDrawable(event.getIcon(getContext()));
				return row;
			}
		});
	}
}
