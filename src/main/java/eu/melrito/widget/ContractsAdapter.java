/*
 * Lists contracts in two expandable groups: group 0 holds assigned contracts and group 1
 * unassigned ones. The full lists stay untouched. The "visible" lists start as the same list
 * objects, and the filter swaps them for matching sub-lists, so row lookups and counts always
 * follow the latest filter. Child rows reuse a view holder and show "-" for empty fields.
 */
package eu.melrito.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import eu.melrito.fragments.ContractsFragment;
import eu.melrito.model.Contract;
import eu.shared.Util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import nv.logistic.R;

public class ContractsAdapter extends BaseExpandableListAdapter implements
		Filterable {

	/**
	 * Full source lists; filtering always searches these, never the visible ones.
	 */
	public ArrayList<Contract> assigmendContracts = null;
	public ArrayList<Contract> unAssigmendContracts = null;

	/**
	 * What getGroup returns; initially aliased to the source lists, and restored to them when the
	 * filter query is empty.
	 */
	public ArrayList<Contract> assigmendContractsVisible = null;
	public ArrayList<Contract> unAssigmendContractsVisible = null;

	public ContractsFragment fragment = null;

	public LayoutInflater inflater = null;

	/**
	 * Caches the five TextViews of a child row in the row's tag, so recycled rows skip
	 * findViewById.
	 */
	public static class ContractViewHolder {
		public TextView title;
		public TextView description;
		public TextView firmFrom;
		public TextView firmTo;
		public TextView historyTag;
	}

	public ContractsAdapter(ContractsFragment fragment, ArrayList<Contract> assigmendContracts,
			ArrayList<Contract> unAssigmendContracts) {
		this.fragment = fragment;
		this.inflater = LayoutInflater.from(fragment.getActivity());
		this.assigmendContracts = assigmendContracts;
		this.unAssigmendContracts = unAssigmendContracts;
		this.assigmendContractsVisible = assigmendContracts;
		this.unAssigmendContractsVisible = unAssigmendContracts;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition must be within the visible list of that group, not the full one.
		return ((ArrayList<Contract>) this.getGroup(groupPosition))
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ContractViewHolder holder = null;

		// A recycled convertView is assumed to come from this method and carry a
		// ContractViewHolder tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.component_contract_child,
					parent, false);
			holder = new ContractViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.textViewTitle);
			holder.description = (TextView) convertView
					.findViewById(R.id.textViewDescription);
			holder.firmFrom = (TextView) convertView
					.findViewById(R.id.textViewFirmFrom);
			holder.firmTo = (TextView) convertView
					.findViewById(R.id.textViewFirmTo);
			holder.historyTag = (TextView) convertView
					.findViewById(R.id.textViewTagHistory);
			convertView.setTag(holder);
		} else {
			holder = (ContractViewHolder) convertView.getTag();
		}

		Contract contract = (Contract) getChild(groupPosition, childPosition);

		// Name "A1" with label "X" gives the title "A1 (X)".
		String title = contract.getName() + " (" + contract.getLabel() + ")";
		holder.title.setText(title);
		
		if (contract.getDescription() != null
				&& !contract.getDescription().equals("")) {
			holder.description.setText(contract.getDescription());
		} else {
			holder.description.setText("-");
		}

		if (contract.getFirmFrom() != null
				&& !contract.getFirmFrom().equals("")) {
			holder.firmFrom.setText(contract.getFirmFrom());
		} else {
			holder.firmFrom.setText("-");
		}

		if (contract.getFirmTo() != null && !contract.getFirmTo().equals("")) {
			holder.firmTo.setText(contract.getFirmTo());
		} else {
			holder.firmTo.setText("-");
		}

		// Rows are recycled, so both branches must set visibility. GONE removes the tag's space
		// for unassigned contracts.
		if (contract.isAssigned()) {
			holder.historyTag.setVisibility(View.VISIBLE);
			if (contract.getHistoryTag() != null
					&& !contract.getHistoryTag().equals("")) {
				holder.historyTag.setText(contract.getHistoryTag());
			} else {
				holder.historyTag.setText("-");
			}
		} else {
			holder.historyTag.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts come from the visible lists, so a filter shrinks the groups.
		return ((ArrayList<Contract>) getGroup(groupPosition)).size();
	}

	public ArrayFilter filter = null;

	@Override
	public Filter getFilter() {
		// Created once, on first request, and reused afterwards.
		if (filter == null) {
			filter = new ArrayFilter();
		}
		return filter;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object output = null;
		// Any position other than 0 maps to the unassigned group.
		if (groupPosition == 0) {
			output = assigmendContractsVisible;
		} else {
			output = unAssigmendContractsVisible;
		}
		return output;
	}

	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A fresh header is inflated on every call and convertView is ignored; the select-all
		// button is always hidden.
		convertView = inflater.inflate(R.layout.component_list_group, parent,
				false);
		String header = "";
		if (groupPosition == 0) {
			header = fragment.getString(R.string.contracts_assigned);
		} else {
			header = fragment.getString(R.string.contracts_unassigned);
		}

		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.lblListHeader);
		lblListHeader.setText(header);
		convertView.findViewById(R.id.selectAllButton).setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public class ArrayFilter extends Filter {

		private ArrayFilter() {}

		@Override
		public FilterResults performFiltering(CharSequence subject) {

			// Android runs performFiltering on a worker thread and publishResults on the UI
			// thread, so only publishResults touches adapter state.
			FilterResults visibleResult = new FilterResults();
			HashMap<Integer, Object> response = new HashMap<Integer, Object>();

			ArrayList<Contract> assignedFound = new ArrayList<Contract>();
			ArrayList<Contract> unassignedFound = new ArrayList<Contract>();

			final Integer ASSIGNED = 0;
			final Integer UNASSIGNED = 1;

			// A null or empty query returns the source lists themselves, not copies.
			if (subject != null && subject.toString().length() > 0) {
				// Query and each contract's toString() are lowercased and passed through
				// StringUtil.normalize, then matched as substrings. Query "Ab" therefore matches
				// any contract whose text contains "ab" in any case.
				String filter = StringUtil.normalize(subject.toString().toLowerCase());
				for (Contract contract : assigmendContracts) {
					String nameLC = StringUtil.normalize(contract.toString().toLowerCase());
					if (nameLC.contains(filter)) {
						assignedFound.add(contract);
					}
				}
				for (Contract contract : unAssigmendContracts) {
					String nameLC = StringUtil.normalize(contract.toString().toLowerCase());
					if (nameLC.contains(filter)) {
						unassignedFound.add(contract);
					}
				}
				response.put(ASSIGNED, assignedFound);
				response.put(UNASSIGNED, unassignedFound);
			} else {
				response.put(ASSIGNED, assigmendContracts);
				response.put(UNASSIGNED, unAssigmendContracts);
			}

			visibleResult.values = response;
			// count is the number of map entries, always 2, not the number of matches.
			visibleResult.count = response.size();

			return visibleResult;
		}

		@Override
		public void publishResults(CharSequence constraint,
				FilterResults results) {

			// get(0) and get(1) autobox to the same Integer keys that ASSIGNED and UNASSIGNED used
			// when the map was filled.
			assigmendContractsVisible = (ArrayList<Contract>) ((HashMap<Integer, Object>) results.values)
					.get(0);
			unAssigmendContractsVisible = (ArrayList<Contract>) ((HashMap<Integer, Object>) results.values)
					.get(1);

			notifyDataSetChanged();
		}
	}
}
