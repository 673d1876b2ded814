/*
 * Feeds a calendar grid eight cells wide, where each row starts with a week-number cell followed
 * by seven day cells, drawn in one of two layouts chosen at construction. getView routes every
 * position to the car or tracker builder. Both builders reuse a tagged convertView, map the grid
 * position to an index into the inherited datetimeList, and fill the cell from per-day arrays
 * supplied through the setters. Week cells total the seven days of their row, while day cells show
 * their own value. The per-day arrays are indexed like datetimeList and are dropped by
 * setAdapterDateTime, so they must be set again after each date change.
 */
package com.roomorama.caldroid;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldroid.R;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CaldroidGridWithWeekNumberAdapter extends CaldroidGridAdapter {
  /**
   * Switches formatDistance from rounded whole values to values divided by 3600 with two decimals.
   */
  public boolean hasMotoHours = false;
  
  public boolean isTracker;
  
  /**
   * Per-day counts indexed like datetimeList; whenever validPoints is non-null this must be too,
   * and at least as long, because tracker cells read both at the same index.
   */
  public int[] invalidPoints;
  
  /**
   * Per-day maps from a color int to a bar weight, indexed like datetimeList; must be set whenever
   * totalDistance is, since car cells read it without a null check.
   */
  public ArrayList<HashMap<Integer, Float>> ratioList;
  
  /**
   * Per-day totals indexed like datetimeList; while null, car cells show no distance and no bars.
   */
  public float[] totalDistance;
  
  public int[] validPoints;

  // Caldroid 3.0.1 no longer has these two in CaldroidFragment; the old defaults are kept here.
  public static int selectedBackgroundDrawable = -1;

  /**
   * Static, so shared by every adapter instance; customizeTextView applies it to selected days'
   * text, and a selected background of -1 falls back to the sky-blue color.
   */
  public static int selectedTextColor = Color.BLACK;
  
  public CaldroidGridWithWeekNumberAdapter(Context context, int month, int year, HashMap<String, Object> caldroidData, HashMap<String, Object> extraData, boolean isTracker) {
    super(context, month, year, caldroidData, extraData);
    this.isTracker = isTracker;
  }
  
  /**
   * Hours mode divides by 3600 and keeps two decimals, so 5400 gives 1.50, with the separator
   * following the default locale; otherwise the value is rounded, so 12.6 gives 13.
   */
  public final String formatDistance(Float distance) {
    return this.hasMotoHours ? String.format("%.2f", distance.floatValue() / 3600.0F) : String.valueOf(Math.round(distance.floatValue()));
  }
  
  public final View initCarView(int position, View convertView) {
    ViewHolder viewHolder;
    View view;
    if (convertView != null && convertView.getTag() != null) {
      viewHolder = (ViewHolder)convertView.getTag();
      view = convertView;
    } else {
      LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = layoutInflater.inflate(R.layout.date_cell_car, null);
      viewHolder = new ViewHolder();
      viewHolder.textView = (TextView)view.findViewById(R.id.day_textview);
      viewHolder.progress = (LinearLayout)view.findViewById(R.id.progress_linear);
      viewHolder.distance = (TextView)view.findViewById(R.id.distance);
      view.setTag(viewHolder);
    } 
    // Recycled cells still hold the previous cell's bars, so these are removed before any new ones
    // are added.
    viewHolder.progress.removeAllViews();
    // Every eighth cell is the week-number column
    if (position % 8 == 0) {
      // First datetimeList index of this row: position 8 gives 7 and position 16 gives 14, since
      // each row of eight holds one week cell and seven days.
      int weekStart = position * 7 / 8;
      // Picks a day inside the row at offset 5 - startDayOfWeek, so startDayOfWeek 2 gives
      // weekStart + 3; the offset must lie in 0..6 to stay within this row.
      DateTime dateTime = this.datetimeList.get(5 - this.startDayOfWeek + weekStart);
      DateTime yearStart = new DateTime(dateTime.getYear(), 1, 1, 0, 0, 0, 0);
      // Counts weeks from January 1 of the chosen day's own year, so a row crossing a year
      // boundary is numbered by that day.
      int weekIndex = dateTime.getWeekIndex(yearStart);
      viewHolder.textView.setText(String.valueOf(weekIndex));
      viewHolder.textView.setTextColor(Color.BLACK);
      view.setBackgroundResource(R.drawable.cell_week_bg);
      // Cleared first, so without distance data a recycled cell shows no old total.
      viewHolder.distance.setText("");
      if (this.totalDistance != null) {
        String text = "";
        float weekTotal = 0.0F;
        for (int day = 0; day < 7; day++)
          weekTotal += this.totalDistance[day + weekStart]; 
        if (weekTotal != 0.0F)
          text = formatDistance(weekTotal); 
        viewHolder.distance.setText(text);
        // Sums each color's weight over the seven days, so {red 0.5} and {red 0.25, blue 0.25}
        // merge to {red 0.75, blue 0.25}; each day's map must be non-null.
        HashMap<Integer, Float> weekRatios = new HashMap<Integer, Float>();
        for (int day = 0; day < 7; day++) {
          HashMap<Integer, Float> dayRatios = this.ratioList.get(day + weekStart);
          for (Map.Entry<Integer, Float> entry : dayRatios.entrySet()) {
            if (weekRatios.containsKey(entry.getKey())) {
              Float previous = weekRatios.get(entry.getKey());
              weekRatios.remove(entry.getKey());
              weekRatios.put(entry.getKey(), Float.valueOf(previous.floatValue() + entry.getValue().floatValue()));
              continue;
            } 
            weekRatios.put(entry.getKey(), entry.getValue());
          } 
        } 
        // A width of 0 with a weight makes the LinearLayout share its width by weight, so each
        // color's bar gets its fraction of the total; the key is used as the bar's color.
        for (Map.Entry<Integer, Float> entry : weekRatios.entrySet()) {
          View bar = new View(this.context);
          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, entry.getValue().floatValue());
          bar.setLayoutParams(layoutParams);
          bar.setBackgroundColor(entry.getKey().intValue());
          viewHolder.progress.addView(bar);
        } 
      } 
    } else {
      // Maps the grid position to a datetimeList index by subtracting the week cells up to and
      // including this row's own, so position 9 gives 9 - 2 = 7 and position 1 gives 0.
      int dayIndex = position - (position / 8 + 1);
      customizeTextView(dayIndex, viewHolder.textView, view);
      if (this.totalDistance != null) {
        float dayTotal = this.totalDistance[dayIndex];
        // Days with zero distance get no bars and an empty text, even if their ratio map has
        // entries.
        if (dayTotal != 0.0F) {
          viewHolder.distance.setText(formatDistance(dayTotal));
          HashMap<Integer, Float> dayRatios = this.ratioList.get(dayIndex);
          for (Map.Entry<Integer, Float> entry : dayRatios.entrySet()) {
            View bar = new View(this.context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, entry.getValue().floatValue());
            bar.setLayoutParams(layoutParams);
            bar.setBackgroundColor(entry.getKey().intValue());
            viewHolder.progress.addView(bar);
          } 
          return view;
        } 
      } 
      // Reached when there is no distance data or the day's total is zero; clears any text left by
      // a recycled cell.
      viewHolder.distance.setText("");
    } 
    return view;
  }
  
  /**
   * Builds a cell of the tracker layout, which shows valid and invalid point counts instead of
   * distance and bars.
   */
  public final View initTrackerView(int position, View convertView) {
    ViewHolder viewHolder;
    View view;
    if (convertView != null && convertView.getTag() != null) {
      viewHolder = (ViewHolder)convertView.getTag();
      view = convertView;
    } else {
      LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = layoutInflater.inflate(R.layout.date_cell_tracker, null);
      viewHolder = new ViewHolder();
      viewHolder.textView = (TextView)view.findViewById(R.id.day_textview);
      viewHolder.valid = (TextView)view.findViewById(R.id.valid);
      viewHolder.invalid = (TextView)view.findViewById(R.id.invalid);
      view.setTag(viewHolder);
    } 
    // Every eighth cell is the week-number column
    if (position % 8 == 0) {
      int weekStart = position * 7 / 8;
      DateTime dateTime = this.datetimeList.get(5 - this.startDayOfWeek + weekStart);
      DateTime yearStart = new DateTime(dateTime.getYear(), 1, 1, 0, 0, 0, 0);
      int weekIndex = dateTime.getWeekIndex(yearStart);
      viewHolder.textView.setText(String.valueOf(weekIndex));
      viewHolder.textView.setTextColor(Color.BLACK);
      view.setBackgroundResource(R.drawable.cell_week_bg);
      // Without point data the week cell's valid and invalid text is cleared.
      if (this.validPoints == null) {
        viewHolder.valid.setText("");
        viewHolder.invalid.setText("");
        return view; 
      }
      // Sums both counts over the row's seven days, so indices weekStart through weekStart + 6
      // must exist in both arrays.
      int validSum = 0;
      int invalidSum = 0;
      for (int day = 0; day < 7; day++) {
        validSum += this.validPoints[day + weekStart];
        invalidSum += this.invalidPoints[day + weekStart];
      } 
      // When both sums are zero the cell falls through to the clearing below, so an empty week
      // shows nothing rather than 0 and 0.
      if (validSum != 0 || invalidSum != 0) {
        viewHolder.valid.setText(String.valueOf(validSum));
        viewHolder.invalid.setText(String.valueOf(invalidSum));
        return view;
      } 
    } else {
      int dayIndex = position - (position / 8 + 1);
      customizeTextView(dayIndex, viewHolder.textView, view);
      if (this.validPoints != null) {
        int valid = this.validPoints[dayIndex];
        // A day shows both numbers when either is non-zero, so 3 valid and 0 invalid displays 3
        // and 0.
        if (valid != 0 || this.invalidPoints[dayIndex] != 0) {
          viewHolder.valid.setText(String.valueOf(valid));
          viewHolder.invalid.setText(String.valueOf(this.invalidPoints[dayIndex]));
          return view;
        } 
      } 
    } 
    // Shared exit for week and day cells with only zeros, so recycled cells lose their old counts.
    viewHolder.valid.setText("");
    viewHolder.invalid.setText("");
    return view;
  }
  
  /**
   * The position here is a datetimeList index, not a grid position. Each path sets both text color
   * and background, so a recycled cell keeps nothing from its last use. Later checks override
   * earlier ones: another month greys the text, disabled overrides that, selected overrides
   * disabled, and the today background goes only to enabled, unselected days.
   */
  public void customizeTextView(int position, TextView textView, View cellView) {
    textView.setTextColor(Color.BLACK);
    DateTime dateTime = this.datetimeList.get(position);
    if (dateTime.getMonth().intValue() != this.month)
      textView.setTextColor(this.resources.getColor(R.color.caldroid_darker_gray)); 
    boolean enabled = true;
    boolean notSelected = true;
    if ((this.minDateTime != null && dateTime.lt(this.minDateTime)) || (this.maxDateTime != null && dateTime.gt(this.maxDateTime)) || (this.disableDates != null && this.disableDatesMap.containsKey(dateTime))) {
      enabled = false;
      textView.setTextColor(CaldroidFragment.disabledTextColor);
      int disabledBackground = CaldroidFragment.disabledBackgroundDrawable;
      cellView.setBackgroundResource((disabledBackground == -1) ? R.drawable.disable_cell : disabledBackground);
      // A disabled today gets its own red-gray background in place of the disabled one.
      if (dateTime.equals(getToday()))
        cellView.setBackgroundResource(R.drawable.cell_red_gray_bg); 
    } 
    if (this.selectedDates != null && this.selectedDatesMap.containsKey(dateTime)) {
      if (selectedBackgroundDrawable != -1) {
        cellView.setBackgroundResource(selectedBackgroundDrawable);
      } else {
        cellView.setBackgroundColor(this.resources.getColor(R.color.caldroid_sky_blue));
      } 
      textView.setTextColor(selectedTextColor);
      notSelected = false;
    } 
    if (enabled && notSelected)
      if (dateTime.equals(getToday())) {
        cellView.setBackgroundResource(R.drawable.cell_red_bg);
      } else {
        cellView.setBackgroundResource(R.drawable.cell_bg);
      }  
    textView.setText("" + dateTime.getDay());
  }
  
  /**
   * Adds one week cell per row, so six weeks of days give 42 + 6 = 48 cells, which makes six rows
   * of eight.
   */
  public int getCount() {
    return this.datetimeList.size() + 6;
  }
  
  public View getView(int position, View convertView, ViewGroup parent) {
    return this.isTracker ? initTrackerView(position, convertView) : initCarView(position, convertView);
  }
  
  /**
   * Drops all per-day data after the parent switches dates, so old arrays are not drawn against
   * new dates; cells show no totals or counts until the setters are called again.
   */
  public void setAdapterDateTime(DateTime dateTime) {
    super.setAdapterDateTime(dateTime);
    this.validPoints = null;
    this.invalidPoints = null;
    this.totalDistance = null;
    this.ratioList = null;
  }
  
  public void setHasMotoHours(boolean hasMotoHours) {
    this.hasMotoHours = hasMotoHours;
  }
  
  public void setInvalidPoints(int[] invalidPoints) {
    this.invalidPoints = invalidPoints;
  }
  
  public void setRatioList(ArrayList<HashMap<Integer, Float>> ratioList) {
    this.ratioList = ratioList;
  }
  
  public void setTotalDistance(float[] totalDistance) {
    this.totalDistance = totalDistance;
  }
  
  public void setValidPoints(int[] validPoints) {
    this.validPoints = validPoints;
  }
  
  /**
   * One holder type serves both layouts: car cells fill textView, progress and distance, tracker
   * cells fill textView, valid and invalid, and the rest stay null.
   */
  public static class ViewHolder {
    public TextView distance;
    
    public TextView invalid;
    
    public LinearLayout progress;
    
    public TextView textView;
    
    public TextView valid;
    
    private ViewHolder() {}
  }
}
