package com.roomorama.caldroid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldroid.R;

public class DateWithWeekNumberGridFragment extends DateGridFragment {
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Caldroid 3.0.1 keeps the grid fields private; its own onCreateView inflates the layout given
    // here and attaches the adapter and the handlers already set.
    setGridViewRes(R.layout.date_with_week_number_grid_fragment);
    return super.onCreateView(inflater, container, savedInstanceState);
  }
}
