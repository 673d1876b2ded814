package com.roomorama.caldroid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.caldroid.R$layout;

public class DateWithWeekNumberGridFragment extends DateGridFragment {
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout is inflated without attaching it, because the fragment returns it as its view.
    this.gridView = (GridView)inflater.inflate(R$layout.date_with_week_number_grid_fragment, container, false);
    CaldroidGridAdapter adapter = this.gridAdapter;
    // Only handlers already set are attached; a later one must be applied to the grid directly.
    if (adapter != null)
      this.gridView.setAdapter(adapter); 
    AdapterView.OnItemClickListener itemClickListener = this.onItemClickListener;
    if (itemClickListener != null)
      this.gridView.setOnItemClickListener(itemClickListener); 
    AdapterView.OnItemLongClickListener itemLongClickListener = this.onItemLongClickListener;
    if (itemLongClickListener != null)
      this.gridView.setOnItemLongClickListener(itemLongClickListener); 
    return this.gridView;
  }
}
