/*
 * Shows a unit's records (trips, notices, inputs) for a one-day, one-week or month window, grouped
 * by day in an expandable list, and opens map, graph, detail and edit screens for them.
 * downloadData posts the unit id and window bounds as task 8; onDownloadDataListener then starts a
 * TripTask, whose background step parses the tab list and calls loadTripList, and whose UI-thread
 * step hands the list to the adapter and calls onTaskCompleted. Dialog results come back through
 * dialogOnBtnClickListener, keyed by dialog id: 25 is the record option menu, 19 the delete
 * confirmation, 30 the tab picker and 2 the load-error retry. The window (timeFrom, timeInterval),
 * the current and previous tab, selectedRecord and the last delete parameters are fields shared by
 * these paths. Progress dialog "1" is shown before each load and dismissed when the task finishes
 * or fails.
 */
package eu.melrito.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;

import cz.solledor.nil.BaseFragment;
import cz.solledor.nil.util.Configuration;
import cz.solledor.nil.util.Formater;
import cz.solledor.nil.util.GooglePlayService;
import cz.solledor.nil.widget.CheckBox;

import eu.melrito.activity.ChickenActivity;
import eu.melrito.activity.ExpenseActivity;
import eu.melrito.activity.FuelingActivity;
import eu.melrito.activity.InputMapActivity;
import eu.melrito.activity.MapRealtimeActivity;
import eu.melrito.activity.MapTripActivity;
import eu.melrito.activity.MeterGraphActivity;
import eu.melrito.activity.NoticeMapActivity;
import eu.melrito.activity.PreferencesTripActivity;
import eu.melrito.activity.SpeedGraphActivity;
import eu.melrito.activity.TrackerEventActivity;
import eu.melrito.activity.TripDetailActivity;
import eu.melrito.dialog.ConfirmDialog;
import eu.melrito.dialog.DatePickerDialog;
import eu.melrito.dialog.InfoDialog;
import eu.melrito.dialog.MenuDialog;
import eu.melrito.dialog.ProgressDialog;
import eu.melrito.model.MenuItem;
import eu.melrito.model.MenuItemGroup;
import eu.melrito.model.record.DayList;
import eu.melrito.model.record.DayRecord;
import eu.melrito.model.record.DayRecordList;
import eu.melrito.model.record.RecordCarTrip;
import eu.melrito.model.record.RecordExpense;
import eu.melrito.model.record.RecordFueling;
import eu.melrito.model.record.RecordNotice;
import eu.melrito.model.unit.Tab;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.AppState;
import eu.melrito.util.RequestData;
import eu.melrito.widget.DayRecordItemAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Receives child clicks from its own list view; every dialog it opens reports back to this
 * fragment through the BaseFragment callbacks.
 */
public class TripFragment extends BaseFragment implements ExpandableListView.OnChildClickListener {
    /**
     * The tab whose records are shown. loadTabs swaps it for the freshly parsed tab with the same
     * type and object id, so the choice survives a reload.
     */
    public Tab currentTab;
    /**
     * The last list tab (types 1 to 4). After a graph tab starts its activity, loadTripList sets
     * currentTab back to this one.
     */
    public Tab prevTab;

    public View rootView;
    public ExpandableListView listView;
    public Unit unit;
    /**
     * Start of the shown window in seconds since the epoch, kept at a GMT midnight. A value of 0
     * from the intent makes onCreate compute it.
     */
    public int timeFrom = 0;
    /**
     * Window length in seconds. 86400, 604800 and 2592000 are recognised; 2592000 stands for the
     * calendar month that contains timeFrom.
     */
    public int timeInterval;
    /**
     * Mirrored into the expand/collapse menu title by onPrepareOptionsMenu.
     */
    public boolean isAllExpanded = false;
    public boolean isAllSelected = false;
    /**
     * Position filter flag, toggled by the showValid menu item and passed to the type 2 trip load
     * and to the map and graph screens.
     */
    public boolean valid = true;
    public DayRecordItemAdapter dayRecordAdapter;

    /**
     * Tabs parsed by loadTabs, in server order. The position of each tab is also the item id in
     * the tab picker, so changeTab receives an index into this list.
     */
    public ArrayList tabArrayList;

    /**
     * The running load task, if any. A new task cancels this one first, so two tasks never both
     * write list and the adapter.
     */
    public TripTask tripTask;

    /**
     * Parameters of the last delete request, kept so onTryAgain(7) can send the same request
     * again.
     */
    public NameValuePair[] lastParams;

    /**
     * Record whose options are shown. It is set in onChildClick and read when option menu 25
     * returns.
     */
    public DayRecord selectedRecord;
    /**
     * Result of the last load. onCreateView reuses it instead of downloading again when the view
     * is rebuilt.
     */
    public DayList list;

    /**
     * The previous button stays visible while timeFrom is later than one day before the licence
     * start. Example: a licence start of 1000000 gives a limit of 913600, so timeFrom 913600 hides
     * the button and 913601 shows it. It is called from onCreateView.
     */
    public final void changePrevButtonVisibility() {
        if (unit.getStartLicense() - 3600 * 24 < timeFrom) {
            rootView.findViewById(R.id.btnprevious).setVisibility(View.VISIBLE);
        }
        else {
            rootView.findViewById(R.id.btnprevious).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Switches to the tab at the given index from the tab picker; an index past the end is
     * ignored. List tabs (types 1 to 4) set the activity title and become prevTab; other types are
     * left for loadTripList to open as a separate screen.
     */
    public final void changeTab(int selectedTab) {
        if (selectedTab < tabArrayList.size()) {
            Tab tab = (Tab) tabArrayList.get(selectedTab);
            currentTab = tab;
            switch (currentTab.getType()) {
                case 1:
                case 2:
                case 3:
                case 4:
                    getActivity().setTitle(tab.getDescription());
                    // A list tab is the one a graph tab returns to.
                    prevTab = tab;
                    break;
            }
            if (tabArrayList == null) {
               reload();
            }
            else {
                // The running task is cancelled before a new one starts, so an older result cannot
                // overwrite the new tab's list.
                if (tripTask != null) {
                    tripTask.cancel(true);
                    tripTask = null;
                }
                ProgressDialog.newInstance(this).show(getFragmentManager(), String.valueOf(1));
                // Null data tells the task to keep the current tab list and reload only the
                // records of the new tab.
                tripTask = new TripTask(this, null);
                tripTask.execute();
            }
        }
    }

    /**
     * Sends lastParams to the delete endpoint as task 7; onDownloadDataListener reloads the list
     * when it succeeds.
     */
    public final void delteItem() {
        ArrayList params = new ArrayList<NameValuePair>();
        Collections.addAll(params, lastParams);
        executeRequestAsyncJsonArray(RequestData.prepareUrl("/cnt/mobile/delete", "https://"), params, 7);
    }

    /**
     * Dispatches on the dialog id used when each dialog was shown; every branch dismisses the
     * dialog itself.
     */
    @Override
    public void dialogOnBtnClickListener(int id, DialogFragment dialog, int which) {
        switch (id) {
            // Load-error dialog from TripTask. The positive button downloads again; any other
            // button just closes it.
            case 2:
                dialog.dismiss();
                if (which == Dialog.BUTTON_POSITIVE) {
                    downloadData();
                }
                break;
            case 13:
                dialog.dismiss();
                break;
            // Tab picker: which is the item id, which equals the tab's index in tabArrayList.
            case 30:
                dialog.dismiss();
                changeTab(which);
                break;

            // Record option menu. which is the item id chosen in getOptions: 0 show on map, 1
            // expense screen, 2 delete expense, 3 fueling screen, 4 delete fueling, 5 trip
            // details.
            case 25:
                dialog.dismiss();
                switch (which){
                    case 0:
                        // Record types 1, 2, 6, 7 and 8 are marked selected and shown alone on a
                        // map; other types do nothing here.
                        switch (selectedRecord.getType()) {
                            case 1:
                            case 6:
                            case 7:
                            case 8:
                                selectedRecord.setSelected(true);
                                showSelectedTrip(selectedRecord);
                                break;
                            case 2:
                                selectedRecord.getObject();
                                selectedRecord.setSelected(true);
                                showSelectedTrip(selectedRecord);
                                break;
                        }
                        break;
                    case 1 :
                        // The expense screen gets the whole record. If it returns RESULT_OK,
                        // onActivityResult reloads the list.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("day_record", selectedRecord);
                        Intent intent = new Intent(getActivity(), ExpenseActivity.class);
                        intent.putExtras(bundle);
                        AppState.startActivityForResult(this, intent, 0);
                        break;
                    case 2:
                        // The record is stored in the host activity's intent, so case 19 can read
                        // it back when the confirmation answers.
                        getActivity().getIntent().putExtra("delete_day_record", selectedRecord);
                        ConfirmDialog.newInstance(19, getString(R.string.confirm_delete), this)
                                .show(getFragmentManager(), String.valueOf(19));
                        break;
                    case 3 :
                        bundle = new Bundle();
                        bundle.putParcelable("day_record", selectedRecord);
                        intent = new Intent(getActivity(), FuelingActivity.class);
                        intent.putExtras(bundle);
                        AppState.startActivityForResult(this, intent, 0);
                        break;
                    case 4:
                        // Deleting a fueling uses the same confirmation as deleting an expense;
                        // case 19 tells them apart by record type.
                        getActivity().getIntent().putExtra("delete_day_record", selectedRecord);
                        ConfirmDialog.newInstance(19, getString(R.string.confirm_delete), this)
                                .show(getFragmentManager(), String.valueOf(19));
                        break;
                    case 5 :
                        bundle = new Bundle();
                        bundle.putParcelable("day_record", selectedRecord);
                        intent = new Intent(getActivity(), TripDetailActivity.class);
                        intent.putExtras(bundle);
                        AppState.startActivityForResult(this, intent, 0);
                        break;
                }
                break;
            // Builds the delete parameters d (unit id), m and n. Type 3 gives m "2" and the
            // fueling id, type 4 gives m "3" and the expense id; any other type sends empty m and
            // n. The dialog is dismissed whichever button was pressed.
            case 19:
                if (which == Dialog.BUTTON_POSITIVE) {
                    Bundle bundle = getActivity().getIntent().getExtras();
                    DayRecord record = (DayRecord) bundle.get("delete_day_record");
                    NameValuePair params[] = new NameValuePair[3];
                    params[0] = new BasicNameValuePair("d", unit.getId().toString());
                    if (record != null) {
                        String m = "";
                        String n = "";
                        if (record.getType() == 3) {
                            RecordFueling fueling = (RecordFueling) record.getObject();
                            m = "2";
                            n = fueling.getId().toString();
                        }
                        else if (record.getType() == 4) {
                            RecordExpense expense = (RecordExpense) record.getObject();
                            m = "3";
                            n = expense.getId().toString();
                        }
                        params[1] = new BasicNameValuePair("m", m);
                        params[2] = new BasicNameValuePair("n", n);
                        // Stored before sending, so a retry through onTryAgain(7) repeats exactly
                        // this request.
                        lastParams = params;
                        delteItem();
                    }
                }
                dialog.dismiss();
               break;
        }
    }

    /**
     * Turns the picked date into a GMT midnight and switches to a one-day window. Calendar.set
     * leaves the current milliseconds in place, and the division by 1000 drops them, so a date N
     * days after the epoch gives timeFrom = N * 86400.
     */
    @Override
    public void dialogOnDateSetListener(int id, DialogFragment dialog, int year, int month,
                                        int day) {
        dialog.dismiss();
        Calendar calendarGmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendarGmt.set(year, month, day, 0, 0, 0);
        timeFrom = (int) (calendarGmt.getTimeInMillis() / 1000);
        timeInterval = 3600*24;
        downloadData();
    }

    /**
     * Requests the tab list and record window for the unit. k is the last second inside the
     * window, inclusive: a week starting at T sends e = T and k = T + 604799. An interval of any
     * other value keeps interdays at 1. The reply arrives in onDownloadDataListener as task 8.
     */
    public final void downloadData() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("d", unit.getId().toString()));
        // timeFrom is a midnight in GMT, so the month length is taken in GMT, as goNext steps it. A
        // month that is 31 days long gives an end 31 days after timeFrom.
        Calendar interdaysCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        interdaysCal.setTimeInMillis((long) timeFrom * 1000);
        int interdays = 1;
        if (timeInterval == 3600 * 24) {
            interdays = 1;
        }
        else if (timeInterval == 3600 * 24 * 7) {
            interdays = 7;
        }
        else if (timeInterval == 3600 * 24 * 30) {
            // 2592000 is 30 * 86400, the month marker. A 28-day month gives k = T + 2419199.
            interdays = interdaysCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        params.add(new BasicNameValuePair("e", String.valueOf(timeFrom)));
        params.add(new BasicNameValuePair("k", String.valueOf(timeFrom + interdays * 3600 * 24 - 1)));

        String url = RequestData.prepareUrl("/cnt/mobile/tabList", "https://");
        ProgressDialog.newInstance(this).show(getFragmentManager(), String.valueOf(1));
        executeRequestAsyncJsonArray(url, params, 8, false);
    }

    /**
     * Builds the option menu for one record as up to two groups: an untitled basic group and a
     * titled "add" group. Empty groups are left out, so an empty result means onChildClick shows
     * no menu. Each item's third argument is the id that dialog 25 receives as which. The
     * permission bits 512, 2048 and 16384 decide which items appear.
     */
    public final ArrayList getOptions(DayRecord record) {
        ArrayList<MenuItemGroup> optionsGroup = new ArrayList<MenuItemGroup>();
        MenuItemGroup basicOptionGroup = new MenuItemGroup();
        MenuItemGroup addOptionGroup = new MenuItemGroup(getString(R.string.group_add));

        switch (record.getType()) {
            case 1 :
            case 8 :
                // The trip object is needed only for isFinished, which decides whether fueling can
                // be added.
                RecordCarTrip trip = (RecordCarTrip) record.getObject();
                if (unit.hasPermission(512)) {
                    MenuItem item = new MenuItem(R.drawable.menu_show_on_map, getString(R.string.show_trip), 0, true);
                    basicOptionGroup.addItem(item);
                }
                // The details item appears for types 1 and 8 whatever the permissions.
                MenuItem item = new MenuItem(R.drawable.menu_trip_details, getString(R.string.show_trip_details), 5, true);
                basicOptionGroup.addItem(item);

                item = new MenuItem(R.drawable.menu_fueling, getString(R.string.option_add_fueling), 3);
                if (unit.hasPermission(2048) && trip.isFinished()) {
                    addOptionGroup.addItem(item);
                }
                item = new MenuItem(R.drawable.menu_expenses, getString(R.string.option_add_expense), 1);
                if (unit.hasPermission(16384)) {
                    addOptionGroup.addItem(item);
                }
            break;
            case 2 :
                if (unit.hasPermission(512)) {
                    item = new MenuItem(R.drawable.menu_show_on_map, getString(R.string.show_trip), 0);
                    basicOptionGroup.addItem(item);
                }
                break;
            // Fueling records use id 3 (open the fueling screen) and id 4 (delete). Both appear
            // only for units that are not trackers and have permission 2048.
            case 3 :
                if (!unit.isTracker()) {
                    if (unit.hasPermission(2048)) {
                        item = new MenuItem(R.drawable.menu_add, getString(R.string.option_edit), 3, true);
                        basicOptionGroup.addItem(item);

                        item = new MenuItem(R.drawable.menu_delete, getString(R.string.option_del), 4, true);
                        basicOptionGroup.addItem(item);
                    }
                }
            break;
            // Expense records use id 1 (open the expense screen) and id 2 (delete), for units that
            // are not trackers and have permission 16384.
            case 4 :
                if (!unit.isTracker()) {
                    if (unit.hasPermission(16384)) {
                        item = new MenuItem(R.drawable.menu_add, getString(R.string.option_edit), 1, true);
                        basicOptionGroup.addItem(item);

                        item = new MenuItem(R.drawable.menu_delete, getString(R.string.option_del), 2, true);
                        basicOptionGroup.addItem(item);
                    }
                }
                break;
            case 6 :
                item = new MenuItem(R.drawable.menu_show_on_map, getString(R.string.show_notice_on_map), 0);
                basicOptionGroup.addItem(item);
                break;
            case 7 :
                item = new MenuItem(R.drawable.menu_show_on_map, getString(R.string.show_trip), 0);
                basicOptionGroup.addItem(item);
                break;
        }
        // Groups are added basic first, so basic options appear above the add options.
        if (basicOptionGroup.size() > 0) {
            optionsGroup.add(basicOptionGroup);
        }
        if (addOptionGroup.size() > 0) {
            optionsGroup.add(addOptionGroup);
        }
        return optionsGroup;
    }

    /**
     * Walks every day of the adapter data and collects the selected records of types 1, 2, 6, 7
     * and 8. Selected records of other types are ignored, even though selectAllRecordsInAllDays
     * marks them too.
     */
    public final ArrayList getSelectedTrips() {
        ArrayList selectedTrips = new ArrayList();
        for (Object day : dayRecordAdapter.getData()) {
            for (Object item : (DayRecordList) day) {
                DayRecord record = (DayRecord) item;
                switch (record.getType()) {
                    case 1:
                    case 2:
                    case 6:
                    case 7:
                    case 8:
                        if (record.isSelected()) {
                            selectedTrips.add(record);
                        }
                        break;

                }
            }
        }
        return selectedTrips;
    }

    /**
     * Day and week windows move forward by their fixed length. A month window moves by the length
     * of the month that holds timeFrom: from the first day of a 31-day month it adds 2678400
     * seconds and lands on the first day of the next month.
     */
    public void goNext() {
        int actualInterval = timeInterval;
        if (timeInterval == 2592000) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.setTimeInMillis((long) timeFrom * 1000);
            actualInterval = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) * 24 * 3600;
        }
        timeFrom += actualInterval;
        reload();
    }

    /**
     * A month window steps back by the length of the month before timeFrom's month, found by
     * rolling the calendar month back by one. Example: from the first day of a month that follows
     * a 30-day month, it subtracts 2592000 and lands on the first day of that month.
     */
    public void goPrev() {
        int timeMinus = timeInterval;
        if (timeInterval == 2592000) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.setTimeInMillis((long) timeFrom * 1000);
            calendar.roll(Calendar.MONTH, -1);
            timeMinus = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) * 24 * 3600;
        }
        timeFrom -= timeMinus;
        reload();
    }

    /**
     * Rebuilds tabArrayList from the server array, keeping only tabs that report isKnown. It runs
     * on the TripTask background thread. If parsing fails, the tabs read before the error stay in
     * the list.
     */
    public final void loadTabs(JSONArray tabArray) {
        tabArrayList = new ArrayList();
        try {
            int i, cnt = tabArray.length();
            for (i = 0; i < cnt; i++) {
                Tab tab = new Tab(tabArray.getJSONArray(i));
                if (tab.isKnown()) {
                    tabArrayList.add(tab);
                    // Matching is by type and object id rather than by instance, because each
                    // reload creates new Tab objects.
                    if (currentTab != null &&
                            currentTab.getType() == tab.getType() &&
                            currentTab.getObjectId() == tab.getObjectId()) {
                        currentTab = tab;
                    }
                    if (prevTab != null &&
                            prevTab.getType() == tab.getType() &&
                            prevTab.getObjectId() == tab.getObjectId()) {
                        prevTab = tab;
                    }
                }
            }
            // On the first load the first tab becomes current, if there is one. prevTab starts equal
            // to it.
            if (currentTab == null && !tabArrayList.isEmpty()) {
                currentTab = (Tab) tabArrayList.get(0);
            }
            if (prevTab == null) {
                prevTab = currentTab;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the background thread and returns -1 on success or 2 after an IO or JSON error;
     * onPostExecute turns 2 into the error dialog. Tab types 1 to 4 fill list through the unit for
     * the window from timeFrom to its last second, computed as in downloadData. Types 5, 6, 7 and
     * 9 instead build an intent to a graph screen with the window, the valid flag and the title or
     * tab, and leave list as it was.
     */
    public final int loadTripList() {
        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.setTimeInMillis((long) timeFrom * 1000);

            int interdays = 1;
            if (timeInterval == 3600 * 24) {
                interdays = 1;
            }
            else if (timeInterval == 3600 * 24 * 7) {
                interdays = 7;
            }
            else if (timeInterval == 3600 * 24 * 30) {
                interdays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            Intent intent = null;
            Bundle extras = null;
            // Without a known tab there is no list to load.
            switch (currentTab == null ? 0 : currentTab.getType()) {
                case 1 :
                    list = unit.loadTripList(timeFrom, timeFrom + interdays * 24 * 3600 - 1, this);
                    break;
                case 2 :
                    // Type 2 is the one list load that also applies the valid flag.
                    list = unit.loadTripList(timeFrom, timeFrom + interdays * 24 * 3600 - 1, valid, this);
                    break;
                case 3 :
                    list = unit.loadNoticeList(timeFrom, timeFrom + interdays * 24 * 3600 - 1, this);
                    break;
                case 4 :
                    list = unit.loadInputList(timeFrom, timeFrom + interdays * 24 * 3600 - 1, currentTab.getObjectId(), this);
                    break;
                case 5 :
                    intent = new Intent(getActivity(), SpeedGraphActivity.class);
                    extras = new Bundle();
                    extras.putInt("time.from", timeFrom);
                    extras.putBoolean("valid_position", valid);
                    extras.putInt("interval", timeInterval);
                    extras.putString("title", currentTab.getDescription());
                    intent.putExtras(extras);
                    break;
                case 6 :
                case 7 :
                    intent = new Intent(getActivity(), MeterGraphActivity.class);
                    extras = new Bundle();
                    extras.putInt("time.from", timeFrom);
                    extras.putBoolean("valid_position", valid);
                    extras.putInt("interval", timeInterval);
                    extras.putParcelable("tab", currentTab);
                    intent.putExtras(extras);
                    break;
                case 9 :
                    intent = new Intent(getActivity(), ChickenActivity.class);
                    extras = new Bundle();
                    extras.putInt("time.from", timeFrom);
                    extras.putBoolean("valid_position", valid);
                    extras.putInt("interval", timeInterval);
                    extras.putString("title", currentTab.getDescription());
                    intent.putExtras(extras);
                    break;
                default :
                    list = null;
            }
            // After a graph screen is started, currentTab falls back to prevTab, so the next
            // reload shows the list tab again.
            if (intent != null) {
                AppState.startActivity(this, intent);
                currentTab = prevTab;
            }
            else {
                // The adapter is created here only if none exists yet. onPostExecute gives it the
                // list on the UI thread; a null list is used for unknown tab types.
                if (dayRecordAdapter == null) {
                    dayRecordAdapter = new DayRecordItemAdapter(this, unit);
                }
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return 2;
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            return 2;
        }
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child activity that saved changes makes the list reload. Request 7 is the settings
        // screen; when it is cancelled, only the adapter is redrawn.
        if (resultCode == Activity.RESULT_OK) {
            reload();
        }
        else if (requestCode == 7) {
            if (dayRecordAdapter != null) {
                dayRecordAdapter.notifyDataSetChanged();
            }

        }
    }


    /**
     * Stores the clicked record as selectedRecord. Type 5 opens the event screen with the record's
     * object under request 12451; types 1000 and 1001 do nothing; any other type gets option menu
     * 25 when getOptions returns at least one group. It returns true in every case, so the click
     * is always consumed here.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        selectedRecord = (DayRecord) dayRecordAdapter.getChild(groupPosition, childPosition);
        switch (selectedRecord.getType()) {
            case 5 :
                Bundle bundle = new Bundle();
                bundle.putParcelable("day_record", selectedRecord.getObject());
                Intent intent = new Intent(getActivity(), TrackerEventActivity.class);
                intent.putExtras(bundle);
                AppState.startActivityForResult(this, intent, 12451);
                break;
            case 1001:
                break;
            case 1000:
                break;
            default :
                ArrayList options = getOptions(selectedRecord);
                if (options.size() > 0) {
                    MenuDialog.newInstance(25, options, this)
                            .show(getFragmentManager(), String.valueOf(25));
                }
            break;
        }
        return true;
    }

    /**
     * Reads the unit, the start date and the interval from the host activity's intent; the
     * interval defaults to one day.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unit = getActivity().getIntent().getParcelableExtra("unit");
        timeFrom = getActivity().getIntent().getIntExtra("go_to_date", 0);
        timeInterval = getActivity().getIntent().getIntExtra("interval", 86400);
        // default to the start of the current day
        if (timeFrom == 0) {
            // Without a start date, the unit's time is converted to GMT with the unit's timezone
            // setting and cut down to that day's midnight. Example: 90000 becomes 90000 - 3600 =
            // 86400.
            timeFrom = Formater.toGmtTime(unit.getTime(), unit.getSetting().timezone);
            timeFrom = timeFrom - timeFrom % (86400);
        }
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // On recreation, any option menu 25 left open from before is dismissed.
            myDismissDialog(25);
        }
    }

    /**
     * Trackers and cars get different menu resources. onPrepareOptionsMenu then adjusts items that
     * it finds.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (unit.isTracker()) {
           inflater.inflate(R.menu.trip_tracker, menu);
        }
        else {
            inflater.inflate(R.menu.trip_car, menu);
        }
    }

    /**
     * Builds the list screen and attaches a new adapter each time. The adapter gets the already
     * loaded list when there is one; otherwise a download starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trip, null);
        listView = (ExpandableListView) rootView.findViewById(R.id.listView);
        rootView.findViewById(R.id.btnprevious).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPrev();
            }
        });
        rootView.findViewById(R.id.btnnext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });

        // The tab picker lists every tab in one group. Item ids are the tab positions, which
        // dialog 30 passes to changeTab. Icons depend on tab type, and the events icon is the
        // default.
        rootView.findViewById(R.id.btn_change_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList options = new ArrayList<MenuItemGroup>();
                int i = 0;
                MenuItemGroup tabGroup = new MenuItemGroup();
                MenuItem item;
                for (Object o : tabArrayList) {
                    Tab tab = (Tab) o;
                    int icon = R.drawable.menu_show_events;
                    switch (tab.getType()) {
                        case 1:
                            icon = R.drawable.menu_last_trips;
                            break;
                        case 4:
                            icon = R.drawable.menu_input_list;
                            break;
                        case 2:
                            icon = R.drawable.menu_last_trips;
                            break;
                        case 5:
                        case 6:
                        case 7:
                            icon = R.drawable.menu_graph;
                            break;
                    }
                    item = new MenuItem(icon, tab.getDescription(), i, true);
                    tabGroup.addItem(item);
                    i++;
                }
                if (tabGroup.size() > 0) {
                    options.add(tabGroup);
                }
                if (options.size() > 0) {
                    MenuDialog.newInstance(30, options, TripFragment.this)
                            .show(getFragmentManager(), String.valueOf(30));
                }
            }
        });
        dayRecordAdapter = new DayRecordItemAdapter(this, unit);
        if (list == null) {
            downloadData();
        }
        else {
            dayRecordAdapter.setData(list);
        }
        changePrevButtonVisibility();

        // isAllExpanded stays true while any group is still expanded and becomes false only when
        // the last one collapses; the menu title is then refreshed.
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                boolean allCollapsed = true;
                int cnt = dayRecordAdapter.getGroupCount();
                for (int i = 0; i < cnt; i++) {
                    if (listView.isGroupExpanded(i)) {
                        allCollapsed = false;
                        break;
                    }
                }
                isAllExpanded = !allCollapsed;
                updateMenu();
            }
        });

        listView.setOnChildClickListener(this);
        listView.setAdapter(dayRecordAdapter);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Dismisses option menu 25 before the fragment goes away.
        myDismissDialog(25);
        super.onDestroy();
    }

    /**
     * Task 8 is the tab list reply: any running task is cancelled and a new one parses this array.
     * Task 7 is a finished delete, which triggers a full reload.
     */
    @Override
    public void onDownloadDataListener(Object result, Response response, int taskId) {
        super.onDownloadDataListener(result, response, taskId);

        switch (taskId) {
            case 8 :
                if (tripTask != null) {
                    tripTask.cancel(true);
                    tripTask = null;
                }
                tripTask = new TripTask(this, (JSONArray) result);
                tripTask.execute();
            break;
            case 7 :
                reload();
            break;
        }
    }

    /**
     * Handles the fragment's menu items. Select all and expand all toggle against the current
     * flags, so one item does both actions. Realtime opens the live map with a one-unit list. Ids
     * not handled here go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean result = true;
        switch (itemId) {
            case R.id.showValid:
                valid = !valid;
                downloadData();
                break;
            case R.id.setting :
                showSettingActivity();
                break;
            case R.id.show_map :
                showSelectedTrips();
                break;
            case R.id.selectAll :
                selectAllRecordsInAllDays(!isAllSelected);
                break;
            case R.id.expandAll :
                setExpandableListViewState(!isAllExpanded);
                break;
            case R.id.changeDate :
                showDatePicker();
                break;
            case R.id.realtime:
                ArrayList<Unit> unitList = new ArrayList<Unit>();
                unitList.add(unit);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("unit_list", unitList);
                Intent intent = new Intent(getActivity(), MapRealtimeActivity.class);
                intent.putExtras(bundle);
                AppState.startActivity(this, intent);
                break;
            default :
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * The select and expand titles name the action the item will take next. The valid item's title
     * and icon do the same: while valid is true it offers invalid_position.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        android.view.MenuItem validItem = menu.findItem(R.id.showValid);
        if (validItem != null) {
            validItem.setTitle((valid ? R.string.invalid_position : R.string.valid_position));
            validItem.setIcon((valid ? R.drawable.ic_menu_all_positions : R.drawable.ic_menu_valid_positions));
        }
        if (isAllSelected) {
            menu.findItem(R.id.selectAll).setTitle(getString(R.string.menu_item_un_select_all));
        }
        else {
            menu.findItem(R.id.selectAll).setTitle(getString(R.string.menu_item_select_all));

        }
        if (isAllExpanded) {
            menu.findItem(R.id.expandAll).setTitle(getString(R.string.menu_item_collapse_all));
        }
        else {
            menu.findItem(R.id.expandAll).setTitle(getString(R.string.menu_item_expand_all));
        }
        // The map item needs permission 512; realtime depends on a stored preference. In
        // fullscreen mode both are moved into the overflow menu.
        android.view.MenuItem showMap = menu.findItem(R.id.show_map).setVisible(unit.hasPermission(512));
        android.view.MenuItem realtime = menu.findItem(R.id.realtime).setVisible(Configuration.getBoolean(getActivity(), "pref_permission_realtime", false));
        boolean fullscreen = Configuration.getBoolean(getActivity(), "pref_fullscreen", false);
        if (fullscreen) {
            MenuItemCompat.setShowAsAction(showMap, MenuItemCompat.SHOW_AS_ACTION_NEVER);
            MenuItemCompat.setShowAsAction(realtime, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        }
    }

    /**
     * Called on the UI thread after a successful load. It expands every day, refreshes the menu,
     * hides the select-all button when there is no data, and closes progress dialog 1.
     */
    public final void onTaskCompleted() {
        tripTask = null;
        setExpandableListViewState(true);
        updateMenu();

        if (dayRecordAdapter == null || dayRecordAdapter.getData() == null || dayRecordAdapter.getData().isEmpty()) {
            View selectable = listView.findViewById(R.id.selectAllButton);
            if (selectable != null) {
                selectable.setVisibility(View.INVISIBLE);
            }
        }
        myDismissDialog(1);
    }

    /**
     * Applies a checkbox change to one record of a selectable type (1, 2, 6, 7, 8). The flags
     * become true when this record is checked or any other record in the same day is still
     * checked, and false only when that day has no checked record left. Only this day's group is
     * inspected; other days do not affect the result.
     */
    public void onTripSelect(View view, int groupPos, int childPos) {
        boolean allSelected = true;
        CompoundButton checkBox = (CheckBox) view;
        DayRecord record;
        DayRecordList day = (DayRecordList) dayRecordAdapter.getGroup(groupPos);
        record = (DayRecord) dayRecordAdapter.getChild(groupPos, childPos);
        switch (record.getType()) {
            case 1 :
            case 2 :
            case 6 :
            case 7 :
            case 8 :
                record.setSelected(checkBox.isChecked());
                if (record.isSelected()) {
                    allSelected = true;
                }
                else {
                    allSelected = false;
                    int childCount = dayRecordAdapter.getChildrenCount(groupPos);
                    for (int i = 0; i < childCount; i++) {
                        DayRecord child = (DayRecord) dayRecordAdapter.getChild(groupPos, i);
                        if (child.isSelected()) {
                            allSelected = true;
                            break;
                        }
                    }
                }
                isAllSelected = allSelected;
                day.setSelectedAll(allSelected);
                dayRecordAdapter.notifyDataSetChanged();
                break;
        }
        updateMenu();
    }

    /**
     * Retry hook: id 8 downloads the list again and id 7 resends the stored delete parameters.
     */
    @Override
    public void onTryAgain(int id) {
        if (id == 8) {
            downloadData();
        }
        else if (id == 7) {
            delteItem();
        }
    }

    /**
     * A reload always fetches the tab list again, not just the records.
     */
    public final void reload() {
        downloadData();
    }

    /**
     * Sets the selection on every day and every record, whatever its type; getSelectedTrips
     * filters by type afterwards.
     */
    public final void selectAllRecordsInAllDays(boolean selected) {
        DayRecordList day;
        DayRecord record;
        int groupCount = dayRecordAdapter.getGroupCount();
        isAllSelected = selected;
        for (int i = 0; i < groupCount; i++) {
            day = (DayRecordList) dayRecordAdapter.getGroup(i);
            day.setSelectedAll(selected);
            int childCount = dayRecordAdapter.getChildrenCount(i);
            for (int j = 0; j < childCount; j++) {
                record = (DayRecord) dayRecordAdapter.getChild(i, j);
                record.setSelected(selected);
            }
        }
        dayRecordAdapter.notifyDataSetChanged();
    }

    /**
     * The flag is set even when the adapter or view is missing, so the menu still matches the
     * requested state.
     */
    public final void setExpandableListViewState(boolean expand) {
        isAllExpanded = expand;
        if (dayRecordAdapter != null && listView != null) {
            int groupCount = dayRecordAdapter.getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                if (!expand) {
                    listView.collapseGroup(i);
                }
                else {
                    listView.expandGroup(i);
                }
            }
        }
    }

    /**
     * Opens date picker 8, preset to today's date in GMT; the picked date comes back through
     * dialogOnDateSetListener.
     */
    public final void showDatePicker() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(System.currentTimeMillis());
        DatePickerDialog.newInstance(8, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this).show(getFragmentManager(), String.valueOf(8));
    }

    /**
     * Wraps one record so it goes through the same map logic as a multi-selection.
     */
    public final void showSelectedTrip(DayRecord record) {
        ArrayList selectedTrips = new ArrayList();
        selectedTrips.add(record);
        showSelectedTrips(selectedTrips);
    }

    /**
     * Chooses the map screen from the current tab type. Type 3 sends the notice objects to the
     * notice map, type 4 sends the records to the input map, and any other type sends them with
     * the valid flag to the trip map. Types 3 and the default need Google Play services; without
     * them the method returns without any dialog. Each successful branch returns, so the info
     * dialog 13 appears only when nothing is selected.
     */
    private void showSelectedTrips(ArrayList selectedTrips) {
        Bundle extras = null;
        Intent intent = null;
        switch (currentTab == null ? 0 : currentTab.getType()) {
            case 3:
                if (selectedTrips.size() > 0) {
                    if (!GooglePlayService.isAvailable(getActivity())) {
                        return;
                    }
                    ArrayList selectedNotices = new ArrayList();
                    RecordNotice notice;
                    for (Object item : selectedTrips) {
                        DayRecord record = (DayRecord) item;
                        notice = (RecordNotice) record.getObject();
                        selectedNotices.add(notice);
                    }
                    extras = new Bundle();
                    extras.putParcelableArrayList("notice.list", selectedNotices);

                    intent = new Intent(getActivity(), NoticeMapActivity.class);
                    intent.putExtras(extras);
                    AppState.startActivity(this, intent);
                    return;
                }
                break;
            case 4 :
                if (selectedTrips.size() > 0) {
                    extras = new Bundle();
                    extras.putParcelableArrayList("trips", selectedTrips);

                    intent = new Intent(getActivity(), InputMapActivity.class);
                    intent.putExtras(extras);
                    AppState.startActivity(this, intent);
                    return;
                }
                break;
            default :
                if (selectedTrips.size() > 0) {
                    if (!GooglePlayService.isAvailable(getActivity())) {
                        return;
                    }
                    extras = new Bundle();
                    extras.putBoolean("valid_position", valid);
                    extras.putParcelableArrayList("trips", selectedTrips);

                    intent = new Intent(getActivity(), MapTripActivity.class);
                    intent.putExtras(extras);
                    AppState.startActivity(this, intent);
                    return;
                }
            break;
        }
        InfoDialog.newInstance(13, getString(R.string.trip_select_at_least_one), this).show(getFragmentManager(), String.valueOf(13));

    }

    /**
     * Menu entry point that shows every selected record of the current list.
     */
    public void showSelectedTrips() {
        ArrayList selectedTrips = getSelectedTrips();
        showSelectedTrips(selectedTrips);
    }

    /**
     * Request code 7 matches the onActivityResult branch that redraws the adapter when settings
     * are cancelled.
     */
    public final void showSettingActivity() {
        AppState.startActivityForResult(this, new Intent(getActivity(), PreferencesTripActivity.class), 7);
    }

    /**
     * Makes the activity rebuild its menu, which runs onPrepareOptionsMenu with the current flags.
     */
    public final void updateMenu() {
        getActivity().invalidateOptionsMenu();
    }





    /**
     * Loads records off the UI thread and applies them on it. With data it first reparses the tab
     * list; with null it keeps the current tabs. dialogToShow carries the loadTripList code from
     * the background to onPostExecute.
     */
    public class TripTask extends AsyncTask<Void, Void, Boolean> {

        public TripFragment fragment;
        public JSONArray data;

        /**
         * -1 means success. 2 shows the loading error and 15 the server error; both use dialog id
         * 2, so the positive button downloads again.
         */
        public int dialogToShow = -1;

        public TripTask(TripFragment fragment, JSONArray data) {
            this.fragment = fragment;
            this.data = data;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Calls the outer fragment's loadTabs and loadTripList on the background thread; the
         * result is true only when loadTripList returns -1.
         */
        @Override
        public Boolean doInBackground(Void ... params) {
            if (data != null) {
                loadTabs(data);
            }
            dialogToShow = loadTripList();
            return dialogToShow == -1;
        }

        /**
         * On success the adapter receives list and onTaskCompleted runs; on failure the progress
         * dialog is closed before the error dialog opens.
         */
        @Override
        public void onPostExecute(Boolean result) {
            if (result) {
                dayRecordAdapter.setData(list);
                dayRecordAdapter.notifyDataSetChanged();
                notifyActivityTaskCompleted();
            }
            else {
                myDismissDialog(1);
                switch (dialogToShow) {
                    case 2 :
                        ConfirmDialog.newInstance(2, getString(R.string.error_occured_loading_title),
                                getString(R.string.error_msg), TripFragment.this).show(getFragmentManager(), String.valueOf(2));
                    break;
                    case 15 :
                        ConfirmDialog.newInstance(2, getString(R.string.error_occured_on_server),
                                getString(R.string.error_msg), TripFragment.this).show(getFragmentManager(), String.valueOf(2));
                    break;
                }
            }
        }

        /**
         * Skips the completion work once the fragment is no longer attached to an activity,
         * because onTaskCompleted uses the activity and the views.
         */
        public final void notifyActivityTaskCompleted() {
            if (fragment != null && fragment.getActivity() != null) {
                fragment.onTaskCompleted();
            }
        }
    }

}
