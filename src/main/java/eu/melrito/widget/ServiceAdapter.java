package eu.melrito.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.melrito.fragments.ServiceFragment;
import eu.melrito.model.Service;
import eu.melrito.model.ServiceList;

import nv.logistic.R;

/**
 * Rows of the service list: the service text, how much of the interval is used, and buttons to
 * confirm the service as done or to delete it.
 */
public class ServiceAdapter extends BaseAdapter {

	public ServiceFragment fragment;

	public ServiceList serviceList;

	public ServiceAdapter(ServiceFragment fragment, int listViewId, ServiceList serviceList) {
		this.fragment = fragment;
		this.serviceList = serviceList;
	}

	@Override
	public int getCount() {
		return serviceList.serviceList.size();
	}

	@Override
	public Service getItem(int position) {
		return serviceList.getService(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and then reused, so everything below must be set on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_service_item, parent, false);
		}

		((TextView) convertView.findViewById(R.id.service_text)).setText(serviceList.getStringValue(position));
		((ProgressBar) convertView.findViewById(R.id.service_progress)).setProgress(serviceList.getProgressValue(position));

		// Listeners are set again on every bind, because a reused row still holds the listeners of
		// the position it showed before.
		convertView.findViewById(R.id.service_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service is looked up when the button is clicked, not when the row is bound.
				Service service = getItem(position);
				// Type 0 services are confirmed with the odometer value asked in the dialog.
				if (service.getType() == 0) {
					fragment.showEditDialog(position);
				} else {
					// Other types are confirmed straight away, with 0 passed as the value.
					fragment.confirmService(service, 0);
				}
			}
		});

		convertView.findViewById(R.id.service_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.deleteService(getItem(position));
			}
		});

		return convertView;
	}
}
