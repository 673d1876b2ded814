/*
 * Feeds an ExpandableListView where each group is a branch and each child is a unit. The
 * constructor and ArrayFilter.publishResults both call setUnitsToGroup. It puts every unit of
 * showUnitList into the branch with the matching id and rebuilds visibleBranchList from the
 * branches that got units. Text filtering replaces showUnitList, empties each branch's unit list,
 * regroups, refreshes and expands the groups. getChildView binds one unit row: layout choice,
 * texts, status icons, license messages, extra info and meter values, with clicks passed to
 * UnitAdapterListener. quickRtId marks the highlighted row, and vGroup is captured in getGroupView
 * for use by expandAll.
 */
package eu.melrito.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.solledor.nil.util.Configuration;
import cz.solledor.nil.widget.CheckBox;

import eu.melrito.fragments.HomeFragment;
import eu.melrito.model.Branch;
import eu.melrito.model.unit.LastMeter;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.Formater;
import eu.shared.Util.ScreenUtil;
import eu.shared.Util.StringUtil;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import nv.logistic.R;

import org.apmem.tools.layouts.FlowLayout;

public class UnitItemAdapter extends BaseExpandableListAdapter implements Filterable {

	/**
	 * Groups actually shown, indexed by group position; rebuilt by setUnitsToGroup in the order
	 * each branch's first unit appears in showUnitList.
	 */
	public final ArrayList visibleBranchList = new ArrayList();
	/**
	 * All known branches; setUnitsToGroup fills their unit lists, and getChild reads children from
	 * those lists.
	 */
	public final CopyOnWriteArrayList branchList;
	/**
	 * Full, unfiltered unit list; filtering always searches this list, never the current filtered
	 * one.
	 */
	public final CopyOnWriteArrayList unitList;
	/**
	 * Units currently grouped; starts as the very same list object as unitList and is replaced by
	 * each filter result.
	 */
	public CopyOnWriteArrayList showUnitList;

	/**
	 * Id of the unit whose row is highlighted, or -1 for none; toggled by a long press and
	 * compared with unit ids in getChildView to pick the background.
	 */
	public int quickRtId = -1;
	public UnitAdapterListener listener;

	public final Context context;
	/**
	 * Set from the parent of the first getGroupView call and later cast to ExpandableListView in
	 * expandAll; stays null until a group header has been drawn.
	 */
	public ViewGroup vGroup;
	public final LayoutInflater inflater;
	public final HomeFragment fragment;
	public UnitItemAdapter.ArrayFilter filter;

	/**
	 * The context is the fragment's activity. Grouping runs before the inflater is set, which
	 * works because setUnitsToGroup inflates nothing.
	 */
	public UnitItemAdapter(HomeFragment fragment, CopyOnWriteArrayList branchList, CopyOnWriteArrayList unitList) {
		this.fragment = fragment;
		context = fragment.getActivity();
		this.branchList = branchList;
		this.unitList = unitList;
		showUnitList = unitList;
		setUnitsToGroup();

		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Filters units by a text query on a worker thread and regroups the result on the UI side in
	 * publishResults.
	 */
	public class ArrayFilter extends Filter {

		private ArrayFilter() {}

		@Override
		public FilterResults performFiltering(CharSequence highlightValue) {
			FilterResults results = new FilterResults();

			CopyOnWriteArrayList filterArray = new CopyOnWriteArrayList();

			// A null or empty query returns unitList itself rather than a copy, so the next
			// grouping shows every unit.
			if (highlightValue != null && highlightValue.toString().length() > 0) {

				// Query and unit text are both lowercased and then run through
				// StringUtil.normalize before a substring test. The text compared is
				// unit.toString(), not getTitle(), so a unit matches when its normalized string
				// contains the normalized query anywhere.
				CharSequence value = StringUtil.normalize(highlightValue.toString().toLowerCase());

				for (Unit unit : (CopyOnWriteArrayList<Unit>) unitList) {
					String title = StringUtil.normalize(unit.toString().toLowerCase());
					if (title.contains(value)) {
						filterArray.add(unit);
					}
				}

				results.values = filterArray;
				results.count = filterArray.size();

			} else {

				synchronized (unitList) {
					results.values = unitList;
					results.count = unitList.size();
				}
			}

			return results;
		}

		@Override
		public void publishResults(CharSequence constraint, FilterResults results) {
			// Branch unit lists are emptied before regrouping; skipping this would leave units
			// from the previous grouping inside the branches next to the new ones.
			showUnitList = (CopyOnWriteArrayList) results.values;
			for (Branch branch : (CopyOnWriteArrayList<Branch>) branchList) {
				branch.clearUnitList();
			}
			setUnitsToGroup();
			notifyDataSetChanged();
			// Runs after notifyDataSetChanged so that groups made visible by the new result are
			// expanded too.
			expandAll();
		}
	}

	@Override
	public Filter getFilter() {
		// Created on first request and reused afterwards, so all filter calls share one
		// ArrayFilter.
		if (filter == null) {
			filter = new UnitItemAdapter.ArrayFilter();
		}
		return filter;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Reads from the branch's own unit list as filled by setUnitsToGroup, so child positions
		// follow showUnitList order within that branch.
		return ((Branch) this.visibleBranchList.get(groupPosition)).getUnitList().get(childPosition);
	}

	/**
	 * Ids are plain positions, in line with hasStableIds returning false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
		final Unit unit = (Unit) getChild(groupPosition, childPosition);

		// Tracker and car units use different layouts, so a recycled view is reused only if it
		// fits. A view with id unitlayout serves only non-tracker units, and any other view only
		// trackers; otherwise a new row and holder are made.
		if (view == null || (unit.isTracker() && view.getId() == R.id.unitlayout) || (!unit.isTracker() && view.getId() != R.id.unitlayout) ) {
			view = getRowView(unit);
			UnitViewHolder holder = getHolder(view);
			view.setTag(holder);
		}

		final UnitViewHolder holder = (UnitViewHolder) view.getTag();

		// The checkbox click listener is attached on every bind, so a recycled row reports the
		// unit now bound.
		holder.unitId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onUnitClick(v, unit);
				}
			}
		});

		//SetExtraSPZ
		TextView etensionSPZText = (TextView) view.findViewById(R.id.extraSpz);
		// The plate text exists only in the car layout. It is shown when the "pref_home_extra"
		// preference is "license plate" and the license is valid; otherwise it is hidden so a
		// recycled row loses an old plate.
		if(etensionSPZText != null && !unit.isTracker()) {

			String extra = Configuration.getString(this.context, "pref_home_extra", "nothing");

			if(extra.equals("license plate") && unit.isLicenseOk()){
				etensionSPZText.setVisibility(View.VISIBLE);
				etensionSPZText.setText(unit.getLicensePlate());
			} else {
				etensionSPZText.setVisibility(View.GONE);
			}
		}

		holder.title.setText(unit.getTitle());
		holder.unitId.setValue(unit.getId().toString());
		// The tag carries the group position, e.g. group 2 gives "checkbox2".
		holder.unitId.setTag("checkbox" + Integer.valueOf(groupPosition).toString());
		holder.unitId.setChecked(unit.isSelected());

		// A row without sensor data hides the list. A row with data gets a new horizontal
		// LinearLayoutManager and adapter on every bind.
		if (unit.getSensorData().isEmpty()) {
			holder.sensorData.setVisibility(View.GONE);
		} else {
			holder.sensorData.setVisibility(View.VISIBLE);
			LinearLayoutManager manager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
			holder.sensorData.setLayoutManager(manager);
			holder.sensorData.setAdapter(new SensorDataAdapterSimple(unit.getSensorData()));

			holder.sensorData.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onSensorClick(v, unit);
					}
				}
			});
		}

		//Increase touch area for checkBox
		final CheckBox checkBox = holder.unitId;
		// The hit rectangle is read in a posted runnable so the checkbox has been laid out. Its
		// left edge is then moved 35 dp (converted to pixels) further left, and the parent's touch
		// delegate is replaced on each bind.
		final View parent = (View) checkBox.getParent();

		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect r = new Rect();
				checkBox.getHitRect(r);
				r.left -= ScreenUtil.dpToPx(context, 35.0);
				parent.setTouchDelegate(new TouchDelegate(r, checkBox));
			}
		});

		// Long press to toggle quick realtime is attached only for units with a valid license and
		// permission 1.
		if (unit.isLicenseOk() && unit.hasPermission(1)) {
			view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// A long press on the highlighted unit clears the highlight to -1; on any
					// other unit it moves the highlight there. notifyDataSetChanged then repaints
					// every row's background.
					quickRtId = (unit.getId() == quickRtId) ? -1 : unit.getId();

					if (listener != null) {
						listener.onQuickRealtimeClick(v, unit);
					}

					notifyDataSetChanged();
					return true;
				}
			});
		}

		// Set on every bind so a recycled row never keeps another unit's highlight.
		view.setBackgroundColor((quickRtId == unit.getId()) ? Color.rgb(227, 227, 227) : Color.WHITE);

		// License values 0, 1, 4 and 99 show a small red HTML message, empty the time, hide the
		// checkbox and drop the icons. Any other value renders the normal status, time and
		// position.
		switch (unit.getLicense()) {
			default:

				if (unit.isTracker()) {
					// SOS value 1 shows the red icon, 2 and 3 the gray one, and anything else no
					// icon.
					switch (unit.getInfo().sos) {
						case 1:
							holder.event.setImageDrawable(this.context.getResources().getDrawable(R.drawable.event_tracker_sos_red));
							break;
						case 2:
						case 3:
							holder.event.setImageDrawable(this.context.getResources().getDrawable(R.drawable.event_tracker_sos_gray));
							break;
						case 0:
						default:
							holder.event.setImageDrawable(null);
							break;
					}

					// A battery image appears only for a level from 0 to 100 inclusive;
					// out-of-range values clear the position's drawables.
					if ((unit.getInfo().batteryLevel >= 0) && (unit.getInfo().batteryLevel <= 100)) {
						Drawable battery = unit.getBatteryImg();
						holder.position.setCompoundDrawablesWithIntrinsicBounds(null, null, battery, null);

					} else {
						holder.position.setCompoundDrawables(null, null, null, null);
					}

				} else {

					// Service state 1 shows the green oil can, 2 the orange one, and any other
					// state the red one.
					if (unit.hasService()) {
						switch (unit.getServiceState()) {
							case 1:
								holder.event.setImageDrawable(this.context.getResources().getDrawable(R.drawable.service_oilcan_green1));
								break;
							case 2:
								holder.event.setImageDrawable(this.context.getResources().getDrawable(R.drawable.service_oilcan_orange));
								break;
							case 0:
							default:
								holder.event.setImageDrawable(this.context.getResources().getDrawable(R.drawable.service_oilcan_red2));
								break;
						}

					} else {
						holder.position.setCompoundDrawables(null, null, null, null);
						holder.event.setImageDrawable(null);
					}
				}

				// The defined-point color from the unit's settings applies only when getDefPoint
				// is true and the position text is non-empty; otherwise the not-defined color is
				// used.
				holder.position.setTextColor(((unit.getDefPoint() && unit.getPosition().length() > 0) ? unit.getSetting().pointDefColor : unit.getSetting().pointNotDefColor).intValue());

				// A time of 0 means no location yet, so the time is blanked and a fixed message
				// replaces the position.
				if (unit.getTime() == 0) {
					holder.time.setText("");
					holder.position.setText(R.string.last_location_has_not_been_found_yet);
				} else {

					holder.time.setText(cz.solledor.nil.util.Formater.time(unit.getTime(), cz.solledor.nil.util.Formater.getFormat(this.context, Formater.DATE_TIME), unit.getSetting().timezone));
					// With a known time but an empty position, the suppressed-information string
					// is shown instead.
					holder.position.setText((unit.getPosition().length() > 0) ?  (String) unit.getPosition() : (String) this.context.getString(R.string.suppressed_information));
				}

				// INVISIBLE rather than GONE keeps the checkbox's space, so row layout does not
				// shift between units with and without permission.
				if (unit.hasPermission(1)) {
					holder.unitId.setVisibility(View.VISIBLE);
				} else {
					holder.unitId.setVisibility(View.INVISIBLE);
				}
				break;

			case 1:

				holder.time.setText("");
				holder.position.setText(Html.fromHtml(new StringBuilder().append("<small><font color='red'>").append(this.context.getString(R.string.licence_already_expired)).append("</font></small>").toString()));

				holder.position.setCompoundDrawables(null, null, null, null);
				holder.unitId.setVisibility(View.INVISIBLE);
				holder.event.setImageDrawable(null);
				break;

			case 0:
				holder.time.setText("");
				holder.position.setText(Html.fromHtml(new StringBuilder().append("<small><font color='red'>").append(this.context.getString(R.string.licence_not_operation)).append("</font></small>").toString()));

				holder.position.setCompoundDrawables(null, null, null, null);
				holder.unitId.setVisibility(View.INVISIBLE);
				holder.event.setImageDrawable(null);
				break;

			case 4:

				holder.time.setText("");
				holder.position.setText(Html.fromHtml(new StringBuilder().append("<small><font color='red'>").append(this.context.getString(R.string.licence_frozen)).append("</font></small>").toString()));

				holder.position.setCompoundDrawables(null, null, null, null);
				holder.unitId.setVisibility(View.INVISIBLE);
				holder.event.setImageDrawable(null);
				break;

			case 99:

				holder.time.setText("");
				holder.position.setText(Html.fromHtml(new StringBuilder().append("<small><font color='red'>").append(this.context.getString(R.string.unit_status_hidden)).append("</font></small>").toString()));

				holder.position.setCompoundDrawables(null, null, null, null);
				holder.unitId.setVisibility(View.INVISIBLE);
				holder.event.setImageDrawable(null);
				break;

		}

		// Extra info, the state icon and the meters are bound for every license state, including
		// the message-only cases.
		setExtraInfo(unit, holder);

		setIcon(unit, holder);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRowClick(v, unit);
				}
			}
		});

		renderMeterList(unit, holder);

		return view;
	}

	public int getChildrenCount(int groupPosition) {
		return ((Branch) this.visibleBranchList.get(groupPosition)).getUnitList().size();
	}

	public Object getGroup(int groupPosition) {
		return this.visibleBranchList.get(groupPosition);
	}

	public int getGroupCount() {
		return this.visibleBranchList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Always inflates a fresh header and ignores convertView, so no header state carries over
	 * between groups.
	 */
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		final Branch branch = (Branch) getGroup(groupPosition);

		LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.component_list_group, null);

		// Only the first parent seen is kept; expandAll relies on it being the ExpandableListView.
		if (vGroup == null) {
			this.vGroup = parent;
		}

		TextView lblListHeader = (TextView) view.findViewById(R.id.lblListHeader);
		lblListHeader.setText(branch.getName());

		ImageView selectAllButton = (ImageView) view.findViewById(R.id.selectAllButton);
		// Minus when the branch is in select-all state, plus otherwise.
		selectAllButton.setImageResource( ((Branch)getGroup(groupPosition)).isSelectAll() ? R.drawable.minus_white : R.drawable.plus_white );

		selectAllButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {

				// The position comes from the button's tag, set below, rather than from the
				// captured groupPosition.
				int pos = (int) v.getTag();

				Branch branch = (Branch) getGroup(pos);

				boolean selectAll = branch.isSelectAll();

				int length = getChildrenCount(pos);

				// Flips the branch's select-all flag and sets every visible child of that branch
				// to the new state. The refresh then redraws the checkboxes from unit.isSelected.
				if (selectAll) {
					branch.setSelectAll(false);

					for (int j = 0; j < length; j++) {
						((Unit) getChild(pos, j)).setSelected(false);
					}

				} else {
					branch.setSelectAll(true);

					for (int j = 0; j < length; j++) {
						((Unit) getChild(pos, j)).setSelected(true);
					}
				}

				notifyDataSetChanged();
			}
		});

		// Stored so the click handler can find its branch.
		selectAllButton.setTag(groupPosition);

		return view;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setListener(UnitAdapterListener listener) {
		this.listener = listener;
	}

	public void setQuickRtId(int id){
		quickRtId = id;
	}

	/**
	 * Works only when the fragment asks for expanded items and a group header has already set
	 * vGroup; before that it does nothing. Casting a null vGroup before the check does not throw.
	 */
	public void expandAll() {
		if (fragment.isExpandAllItem()) {
        	ExpandableListView expListView = (ExpandableListView) vGroup;
		    if (vGroup != null) {
		    	int count = this.getGroupCount();
		    	for (int i = 0; i < count; i++) {
		    		expListView.expandGroup(i);
		    	}
		    }
		}
	}

	/**
	 * Picks the tracker layout for trackers and the car layout for all other units; getChildView's
	 * recycle test depends on this split.
	 */
	public final View getRowView(Unit unit) {

		if (unit.isTracker()) {
			return this.inflater.inflate(R.layout.component_unit_tracker_item, null);
		}

		return this.inflater.inflate(R.layout.component_unit_car_item, null);

	}

	/**
	 * For each shown unit, the first branch with an equal id receives the unit, and the break
	 * stops the search there. The inner scan sets add when that branch is already listed, so each
	 * branch appears at most once. Units whose branch id matches no branch appear in no group.
	 * E.g. units in branches 5, 3, 5 give groups [5, 3], with branch 5 holding two units.
	 */
	public final void setUnitsToGroup() {
		this.visibleBranchList.clear();
		for (Unit unit : (CopyOnWriteArrayList<Unit>) showUnitList) {
			int branchId = unit.getBranchId();
			for (Branch branch : (CopyOnWriteArrayList<Branch>) this.branchList) {
				if (branchId == branch.getId().intValue() ) {
					branch.addUnit(unit);
					boolean add = false;

					for (Object o : visibleBranchList) {
						Branch branchTest = (Branch) o;
						if (add || !branchTest.getId().equals(branch.getId())) {
							continue;
						}
						add = true;
					}
					if (!add)
						this.visibleBranchList.add(branch);
					break;
				}
			}
		}
	}

	/**
	 * Needs at least five meter entries and reads the first five by fixed index. Any shorter list
	 * hides the whole wrapper.
	 */
	public final void renderMeterList(Unit unit, UnitViewHolder holder) {
		// ventilation, target temperature, temp 1, temp 2, temp 3
		if (unit.getMeterList().size() >= 5) {
			holder.meterWrapper.setVisibility(View.VISIBLE);
			holder.ventilation.setText(unit.getMeterList().get(0).getValue());
			holder.targetTemperature.setText(unit.getMeterList().get(1).getValue());
			holder.temperatureBox1.setText(unit.getMeterList().get(2).getValue());
			holder.temperatureBox2.setText(unit.getMeterList().get(3).getValue());
			holder.temperatureBox3.setText(unit.getMeterList().get(4).getValue());
		} else {
			holder.meterWrapper.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the extra text from the "pref_home_extra" preference for trackers, or from
	 * "pref_home_extra_distance" for other units.
	 */
	public final void setExtraInfo(final Unit unit, UnitViewHolder holder) {

		LastMeter meter = unit.getLastMeter();
		String extra = Configuration.getString(this.context, "pref_home_extra", "nothing");

		// Padding is 2 pixels, set on each bind.
		holder.extra.setCompoundDrawablePadding(2);

		if (unit.isTracker()) {
			// Each tracker choice needs a non-empty value; a match sets text and icon and returns
			// early, skipping the drawable reset at the end. The calories choice and unmatched
			// cases fall through to that reset.
			if (extra.equals("altitude") && meter.altitude.length() > 0) {
				holder.extra.setText(meter.altitude);
				holder.extra.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.ic_altitude), null, null, null);
				return;
			} else if (extra.equals("temperature") && meter.temperature.length() > 0) {
				holder.extra.setText(meter.temperature);
				holder.extra.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.ic_temperature), null, null, null);
				return;
			} else if (extra.equals("temperaturePt100") && meter.temperaturePt100.length() > 0) {
				holder.extra.setText(meter.temperaturePt100);
				holder.extra.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.ic_pt100), null, null, null);
				return;
			} else if (extra.equals("pressure") && meter.pressure.length() > 0) {
				holder.extra.setText(meter.pressure);
				holder.extra.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.ic_realtime_pressure), null, null, null);
				return;
			} else if (extra.equals("light") && meter.light.length() > 0) {
				holder.extra.setText(meter.light);
				holder.extra.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.ic_light), null, null, null);
				return;
			} else if (extra.equals("humidity") && meter.humidity.length() > 0) {
				holder.extra.setText(meter.humidity);
				holder.extra.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.ic_humidity), null, null, null);
				return;
			} else if (extra.equals("calories")) {
				holder.extra.setText("2.690 CAL");
			} else {
				holder.extra.setText("");
			}
		} else {

			String distance = Configuration.getString(this.context, "pref_home_extra_distance", "total");

			// Total or month distance is shown only when it is non-null and above 0, as its
			// integer value, a space, and then either the hour string when motoHours is set or the
			// unit's distance unit. E.g. a total of 1234 gives "1234 " followed by that unit.
			if (distance.equals("total") && unit.getLastMeter().totalDistance != null && unit.getLastMeter().totalDistance.intValue() > 0) {

				StringBuilder sb = new StringBuilder();
				sb.append((unit.getLastMeter().totalDistance.intValue()));
				sb.append(" ");

				if(unit.getSetting().motoHours){
					sb.append(this.context.getString(R.string.distace_hour));

				}else{
					sb.append(unit.getMeasuringUnit().distance );
				}

				holder.extra.setText(sb.toString());

			} else if (distance.equals("month") && unit.getLastMeter().monthDistance != null && unit.getLastMeter().monthDistance.intValue() > 0) {

				StringBuilder sb = new StringBuilder();

				if(unit.getSetting().motoHours){
					sb.append((unit.getLastMeter().monthDistance.intValue()));
					sb.append(" ");
					sb.append(this.context.getString(R.string.distace_hour));

				}else{
					sb.append((unit.getLastMeter().monthDistance.intValue()));
					sb.append(" ");
					sb.append(unit.getMeasuringUnit().distance);
				}

				holder.extra.setText(sb.toString());

			} else {
				holder.extra.setText("");
			}
		}

		// Reached on every path except a tracker match, so icons from an earlier bind are always
		// cleared.
		holder.extra.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}

	/**
	 * States 1 and 2 use car icons. 101, 102 and 108 use the moving tracker icon, and 103 and 104
	 * the stopped one; all of these show speed. 105, 107, 109, 110 and 111 show an icon but hide
	 * speed, and any other state hides both.
	 */
	public final void setIcon(Unit unit, UnitViewHolder holder) {

		switch (unit.getState()) {
			case 1:
				holder.icon.setImageDrawable(this.inflater.getContext().getResources().getDrawable(R.drawable.unit_car_stopped));
				holder.icon.setVisibility(View.VISIBLE);
				holder.speed.setVisibility(View.VISIBLE);
				break;

			case 2:
				holder.icon.setImageDrawable(this.inflater.getContext().getResources().getDrawable(R.drawable.unit_car_moves));
				holder.icon.setVisibility(View.VISIBLE);
				holder.speed.setVisibility(View.VISIBLE);
				break;

			case 101:
			case 102:
			case 108:
				holder.icon.setImageDrawable(this.inflater.getContext().getResources().getDrawable(R.drawable.unit_tracker_moves));
				holder.icon.setVisibility(View.VISIBLE);
				holder.speed.setVisibility(View.VISIBLE);
				break;

			case 103:
			case 104:
				holder.icon.setImageDrawable(this.inflater.getContext().getResources().getDrawable(R.drawable.unit_tracker_stopped));
				holder.icon.setVisibility(View.VISIBLE);
				holder.speed.setVisibility(View.VISIBLE);
				break;
			case 111:
				holder.icon.setImageDrawable(this.inflater.getContext().getResources().getDrawable(R.drawable.tracker_status_flying_on));
				holder.icon.setVisibility(View.VISIBLE);
				holder.speed.setVisibility(View.INVISIBLE);
				break;
			case 110:
				holder.icon.setImageDrawable(this.inflater.getContext().getResources().getDrawable(R.drawable.tracker_status_flying_off));
				holder.icon.setVisibility(View.VISIBLE);
				holder.speed.setVisibility(View.INVISIBLE);
				break;
			case 107:
				holder.icon.setImageDrawable(this.inflater.getContext().getResources().getDrawable(R.drawable.tracker_status_sleep));
				holder.icon.setVisibility(View.VISIBLE);
				holder.speed.setVisibility(View.INVISIBLE);
				break;
			case 105:
				holder.icon.setImageDrawable(this.inflater.getContext().getResources().getDrawable(R.drawable.tracker_status_power_off));
				holder.icon.setVisibility(View.VISIBLE);
				holder.speed.setVisibility(View.INVISIBLE);
				break;
			case 109:
				holder.icon.setImageDrawable(this.inflater.getContext().getResources().getDrawable(R.drawable.tracker_status_power_off_maybe));
				holder.icon.setVisibility(View.VISIBLE);
				holder.speed.setVisibility(View.INVISIBLE);
				break;

			default:
				holder.icon.setVisibility(View.INVISIBLE);
				holder.speed.setVisibility(View.INVISIBLE);
				break;
		}

		// Speed text is set only for speeds of 0 or more; otherwise the field is cleared. The unit
		// string is appended with no space, e.g. 50 then the speed unit.
		if (unit.getSpeed() > -1) {
			String speedText = unit.getSpeed().toString() + unit.getMeasuringUnit().speed;
			holder.speed.setText(speedText);
		} else {
			holder.speed.setText("");
		}
	}

	/**
	 * Looks up the row's views once after inflation; getChildView then reads the holder back from
	 * the view tag. findViewById returns null for an id that the inflated layout lacks.
	 */
	public final UnitViewHolder getHolder(View v) {
		UnitViewHolder holder = new UnitViewHolder();

		holder.title = (TextView) v.findViewById(R.id.unittitle);
		holder.time = (TextView) v.findViewById(R.id.unittime);
		holder.position = (TextView) v.findViewById(R.id.unitposition);
		holder.icon = (ImageView) v.findViewById(R.id.movestatus);
		holder.unitId = (CheckBox) v.findViewById(R.id.rt);
		holder.speed = (TextView) v.findViewById(R.id.speed);
		holder.event = (ImageView) v.findViewById(R.id.event);
		holder.extra = (TextView) v.findViewById(R.id.extra);

		holder.meterWrapper = v.findViewById(R.id.meterWrapper);
		holder.ventilation = v.findViewById(R.id.ventilation);
		holder.targetTemperature = v.findViewById(R.id.targetTemperature);
		holder.temperatureBox1 = v.findViewById(R.id.temperatureBox1);
		holder.temperatureBox2 = v.findViewById(R.id.temperatureBox2);
		holder.temperatureBox3 = v.findViewById(R.id.temperatureBox3);

		holder.sensorData = v.findViewById(R.id.sensor_data_list);

		return holder;

	}

	/**
	 * Caches one row's views so rebinding a recycled row skips the view lookups.
	 */
	public static class UnitViewHolder {

		public ImageView icon;
		public TextView extra;
		public TextView position;
		public TextView speed;
		public TextView time;
		public TextView title;
		public CheckBox unitId;
		public ImageView event;
		public TextView ventilation;
		public TextView targetTemperature;
		public TextView temperatureBox1;
		public TextView temperatureBox2;
		public TextView temperatureBox3;
		public FlowLayout meterWrapper;
		public RecyclerView sensorData;

	}

	/**
	 * Receives row, checkbox, sensor-list and long-press events. Each call is skipped while no
	 * listener is set.
	 */
	public interface UnitAdapterListener {
		void onUnitClick(View v, Unit unit);
		void onRowClick(View v, Unit unit);
		void onQuickRealtimeClick(View v, Unit unit);
		void onSensorClick(View v, Unit unit);
	}
}
