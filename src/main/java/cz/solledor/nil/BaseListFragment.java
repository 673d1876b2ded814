/*
 * A fragment showing a ListView: onCreateView inflates layoutId, finds the list and forwards item
 * taps to onListItemClick. An adapter given before the view exists is kept and applied once the
 * view is made.
 */
package cz.solledor.nil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import nv.logistic.R;

/**
 * A BaseFragment showing a list: its layout holds a ListView with the id list.
 */
public class BaseListFragment extends BaseFragment {
	/**
	 * Change with setLayoutId before onCreateView; the layout must contain a ListView with the id
	 * list.
	 */
	public int layoutId = R.layout.fragment_list;
	public ListView listView;
	/**
	 * Null until the first setListAdapter.
	 */
	public ListAdapter listAdapter;

	public void setLayoutId(int layoutResId) {
		layoutId = layoutResId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(layoutId, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick((ListView) parent, view, position, id);
			}
		});
		// Applies an adapter given while there was no view.
		if (listAdapter != null) {
			listView.setAdapter(listAdapter);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// Cleared so a later setListAdapter only stores the adapter instead of touching a
		// destroyed view.
		listView = null;
		super.onDestroyView();
	}

	public void setListAdapter(ListAdapter adapter) {
		listAdapter = adapter;
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}

	public ListView getListView() {
		return listView;
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
	}
}
