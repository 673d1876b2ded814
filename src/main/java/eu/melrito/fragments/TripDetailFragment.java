/*
 * Shows the details of one car trip for a unit and lets the user edit the trip's purpose, defect,
 * journey type, driver and the user points at its start and end. Unit and trip come from the
 * hosting activity's intent extras. Purpose and defect come from the server through
 * downloadDetails, whose answer fills those fields and then runs init to bind the rows of the
 * layout. Each edit goes out as an asynchronous request whose integer code selects the branch of
 * onDownloadDataListener that handles the answer. Dialog and menu choices come back through
 * dialogOnBtnClickListener, keyed by the dialog id that also serves as the dialog's fragment tag.
 */
package eu.melrito.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import cz.solledor.nil.App;
import cz.solledor.nil.BaseFragment;
import cz.solledor.nil.util.Configuration;
import cz.solledor.nil.util.Formater;

import eu.melrito.activity.DriverListActivity;
import eu.melrito.activity.PurposeActivity;
import eu.melrito.dialog.ConfirmDialog;
import eu.melrito.dialog.DefectDialog;
import eu.melrito.dialog.ListDialog;
import eu.melrito.dialog.MenuDialog;
import eu.melrito.dialog.PurposeDialog;
import eu.melrito.dialog.UserPointDialog;
import eu.melrito.model.Defect;
import eu.melrito.model.JourneyType;
import eu.melrito.model.MenuItem;
import eu.melrito.model.MenuItemGroup;
import eu.melrito.model.Position;
import eu.melrito.model.Purpose;
import eu.melrito.model.UserPoint;
import eu.melrito.model.UserPointValue;
import eu.melrito.model.record.DayRecord;
import eu.melrito.model.record.RecordCarTrip;
import eu.melrito.model.unit.RiderBehavior;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.AppState;
import eu.melrito.util.ParseUtil;
import eu.melrito.util.RequestData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TripDetailFragment extends BaseFragment 
{
	/**
	 * Purpose text of the trip, parsed from the first element of the details answer. It is null
	 * until that answer arrives, unless it was restored from saved state.
	 */
	public Purpose purpose;
	
	/**
	 * Defect type and description, parsed from the second element of the details answer and kept
	 * across recreation like purpose.
	 */
	public Defect defect;

	/**
	 * Changeable journey types, in the order the trip type list dialog shows them. A dialog 26
	 * answer is a position in this list, so the list is saved with the instance state to stay
	 * valid after recreation.
	 */
	public ArrayList<JourneyType> tripTypeList;

	public ArrayList<Integer> perm;
	
	/**
	 * Trip taken from the day_record extra; it stays null when that extra is missing.
	 */
	public RecordCarTrip trip;
	
	/**
	 * Unit whose permissions decide which rows can be edited, and whose settings supply the
	 * timezone, the speed limit and the measuring units.
	 */
	public Unit unit;
	
	/**
	 * Marks which deletion is pending between the menu choice and the delete answer: "4" for the
	 * purpose, "1" for the defect, and empty when none is pending. It is also sent as parameter m
	 * of the delete request.
	 */
	public String delete = "";

	/**
	 * Holds the position whose user point is being edited, from downloadUserPoint until the save
	 * succeeds or the dialog is cancelled. Dialog 28 reads its id and coordinates, so it must be
	 * set before that dialog is shown, and it is kept across recreation in onSaveInstanceState.
	 */
	public Position editingPosition;
	
	/**
	 * Root view inflated in onCreateView; every init method and every refresh branch looks up its
	 * rows in it, so none of them may run before onCreateView.
	 */
	public View baseView;
	
	/**
	 * Saved state, unit and trip are loaded here, before any view exists, because onCreateView and
	 * the init methods read them directly.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	 
    	
    	loadSavedData(savedInstanceState);
    	
    	loadUnit();
    	
    	loadRecord();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        baseView = inflater.inflate(R.layout.fragment_trip_detail, container, false);
        
        // The driver score block depends only on the trip, so it is bound before any server answer
        // arrives.
        initDriverScore();
        
        // When the inherited _onCreate flag is set, purpose and defect are fetched first and init
        // runs from request 1's answer. Otherwise init runs at once on the values restored in
        // loadSavedData.
        if (_onCreate) 
        	downloadDetails();
        else    	 
        	init();
        
        return baseView;
    }
    
    /**
     * Restores the editable state written by onSaveInstanceState under the same keys. With a null
     * bundle every field keeps its initial value, so delete stays empty.
     */
    public final void loadSavedData(Bundle savedInstanceState)
    {
    	if(savedInstanceState != null)
    	{
    		purpose = savedInstanceState.getParcelable("purpose");
    		defect = savedInstanceState.getParcelable("defect");
    		delete = savedInstanceState.getString("delete");
    		perm = savedInstanceState.getIntegerArrayList("perm");
    		tripTypeList = savedInstanceState.getParcelableArrayList("tripTypeList");
    		editingPosition = savedInstanceState.getParcelable("editingPosition");
    	}
    }
    
    public final void loadUnit()
    {   	
    	// The unit is read from the activity intent on each creation rather than from saved state,
    	// so the host must always pass the unit extra.
    	unit = getActivity().getIntent().getExtras().getParcelable("unit");
    }
    
    public final void loadRecord()
    {
    	// The day record's wrapped object is cast to RecordCarTrip, so the day_record extra must
    	// wrap a car trip.
    	Bundle bundle = getActivity().getIntent().getExtras();
    	
    	DayRecord dayRecord = bundle.getParcelable("day_record");   	
    	
    	if(dayRecord != null)
    		trip =  (RecordCarTrip) dayRecord.getObject();
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) 
	{
		// These keys must match those read in loadSavedData. Unit and trip are not saved because
		// they are read again from the intent.
		outState.putParcelable("purpose", purpose);
		outState.putParcelable("defect", defect);
		outState.putString("delete", delete);
		outState.putIntegerArrayList("perm", perm);
		outState.putParcelableArrayList("tripTypeList", tripTypeList);
		outState.putParcelable("editingPosition", editingPosition);
		
		super.onSaveInstanceState(outState);
	}

    /**
     * Binds all rows from trip, unit, purpose and defect. It runs again after each details
     * download, and each row method replaces any click listener it set before.
     */
    public final void init()
    {
    	initFrom();
    	
    	initTo();
    	
    	initJourneyType();
    	
    	initPurpose();
    	
    	initDefect();
    	
    	initAvgSpeed();
    	
    	initMaxSpeed();
    	
    	initDistance();
    	
    	initTime();
    	
    	initDriver();
    }
    
    /**
     * Shows the start time with seconds in the unit's timezone, then the place name on a second
     * line. When permission 33554432 is held, tapping it loads that position's user point for
     * editing.
     */
    public final void initFrom()
    {
    	final TextView fromView = (TextView) baseView.findViewById(R.id.from);
    	
    	fromView.setText(Formater.time(trip.getPositionFrom().time, Formater.getFormat(getActivity(), eu.melrito.util.Formater.DATE_TIME_SECOND), unit.getSetting().timezone));
    	
    	fromView.append("\n");
    	fromView.append(trip.getPositionFrom().name);
    	
    	if(unit.hasPermission(33554432))
    	{
    		fromView.setOnClickListener(new TextView.OnClickListener()
    		{
    	        public void onClick(View v)
    	        {
    	        	downloadUserPoint(trip.getPositionFrom());
    	        }
    		});
    	}
    }
    
    /**
     * Same as initFrom, but for the end position of the trip.
     */
    public final void initTo()
    {    	
    	final TextView toView = (TextView) baseView.findViewById(R.id.to);    	  	
    	
    	toView.setText(Formater.time(trip.getPositionTo().time, Formater.getFormat(getActivity(), eu.melrito.util.Formater.DATE_TIME_SECOND), unit.getSetting().timezone));
    	
    	toView.append("\n");
    	toView.append(trip.getPositionTo().name);
    	
    	if(unit.hasPermission(33554432))
    	{
    		toView.setOnClickListener(new TextView.OnClickListener()
    		{
    	        public void onClick(View v)
    	        {
    	        	downloadUserPoint(trip.getPositionTo());
    	        }
    		});
    	}
    }
    
    public final void initPurpose()
    {
		// The purpose rows stay visible when a non-blank purpose exists or the unit may edit
		// purposes (permission 16). Otherwise children 6 and 7 of the table layout are hidden, so
		// these indices must follow the layout's row order.
		if((purpose != null && purpose.getDescription().trim().length() > 0) || unit.hasPermission(16))
		{
	    	final TextView purposeView = (TextView) baseView.findViewById(R.id.purpose);

	    	if(purpose != null)
	    		purposeView.setText(purpose.getDescription());
	       	
	       	TableRow tableRowPurpose = (TableRow) purposeView.getParent();
	    	
	    	if(unit.hasPermission(16))
	    	{
	    		tableRowPurpose.setOnClickListener(new TableRow.OnClickListener()
	    		{
	    	        public void onClick(View v) 
	    	        {
	    	        	// A row that already has text opens the edit/delete menu; an empty row
	    	        	// goes straight to the purpose dialog.
	    	        	if(unit.hasPermission(16) && purposeView.getText().length() > 0)
	    	        		showPurposeOptionDialog();
	    	        	else
	    	        		showPurposeDialog(purpose.getDescription());
	    	        }
	    		});    	
	    	}
		}
		else
		{	
			ViewGroup vg = (TableLayout) baseView.findViewById(R.id.trip_detail_table_layout);
			
			vg.getChildAt(6).setVisibility(View.GONE);
			vg.getChildAt(7).setVisibility(View.GONE);			
		}
    }
    
	/**
	 * Mirrors initPurpose for the defect, using permission 128 and table children 8 and 9.
	 */
	public final void initDefect()
	{
		if((defect != null && defect.getDescription().trim().length() > 0) || unit.hasPermission(128))
		{
	    	final TextView defectView = (TextView) baseView.findViewById(R.id.defect);

	    	if(defect != null)
	    		defectView.setText(defect.getDescription());
	       	
	       	TableRow tableRowDefect = (TableRow) defectView.getParent();
	    	
	    	if(unit.hasPermission(128))
	    	{
	    		tableRowDefect.setOnClickListener(new TableRow.OnClickListener()
	    		{
	    	        public void onClick(View v) 
	    	        {
	    	        	if(unit.hasPermission(128) && defectView.getText().length() > 0)
	    	        		showDefectOptionDialog();
	    	        	else
	    	        		showDefectDialog();
	    	        }
	    		});    	
	    	}
		}
		else
		{	
			ViewGroup vg = (TableLayout) baseView.findViewById(R.id.trip_detail_table_layout);
			
			vg.getChildAt(8).setVisibility(View.GONE);
			vg.getChildAt(9).setVisibility(View.GONE);			
		}
	}
    
    /**
     * Shows the name of the trip's journey type. The type can only be changed when the group has
     * at least two changeable types. Otherwise the view's compound drawables are removed and its
     * margins are set to zero.
     */
    public final void initJourneyType()
    {
    	JourneyType journeyType =
    			AppState.getActualGroup().getJourneyTypeManager().getJourneyType(trip.getType());
    	
    	final TextView tripTypeView = (TextView) baseView.findViewById(R.id.trip_type);
    	
    	tripTypeView.setText(journeyType.getName());
    	
    	//Check if group has more than one changeable
    	int count = 0;
    	
    	for(Map.Entry<Integer, JourneyType> entry : AppState.getActualGroup().getJourneyTypeManager().getJourneyTypeList().entrySet())
    		if(entry.getValue().getCanChange())
    			count++;
    	
    	if(count > 1)
    	{
    		tripTypeView.setOnClickListener(new TextView.OnClickListener()
    		{
    	        public void onClick(View v) 
    	        {    	        	
    	        	showTripTypeChangeDialog();
    			}
    		});
    	}
    	else
    	{
    		tripTypeView.setCompoundDrawables(null, null, null, null);
    		
    		ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) tripTypeView.getLayoutParams();
			
			marginParams.setMargins(0, 0, 0, 0);
			
			tripTypeView.setLayoutParams(marginParams);	
    	}
    }
    
    public final void initAvgSpeed()
    {
    	TextView avgSpeedView = (TextView) baseView.findViewById(R.id.average_speed);
    	
    	// Duration divided by 3600 gives hours, and speed is length per hour rounded to one
    	// decimal by scaling by ten, rounding and dividing back. For example, length 25 and
    	// duration 1800 give 0.5, then 250 / 0.5 = 500, which rounds to 500 and is shown as 50.0
    	// with the unit's speed label.
    	double time = trip.getDuration().intValue() / 3600d;
    	   	
    	avgSpeedView.setText(((double)Math.round((trip.getLength().doubleValue() * 10) / time) / 10) + " " + unit.getMeasuringUnit().speed);
    }
    
    public final void initMaxSpeed()
    {
    	// A negative maximum speed hides table child 11. Otherwise a value at or above the unit's
    	// configured maxSpeed is rendered in red through HTML; with a limit of 130, a value of 130
    	// is red and 129 is not.
    	if(trip.getMaxSpeed().intValue() > -1)
    	{
	    	TextView maxSpeedView = (TextView) baseView.findViewById(R.id.max_speed);
			
	    	maxSpeedView.setText
	    	(
	    	        trip.getMaxSpeed().intValue() >= unit.getSetting().maxSpeed
	    	        ? 
	    	        Html.fromHtml("<font color='#FF0000'>" + trip.getMaxSpeed().toString() + " " + unit.getMeasuringUnit().speed + "</font>") 
	    	        : 
	    	        trip.getMaxSpeed().toString() + " " + unit.getMeasuringUnit().speed);
    	}
    	else
    	{
    		ViewGroup vg = (TableLayout) baseView.findViewById(R.id.trip_detail_table_layout);
			
			vg.getChildAt(11).setVisibility(View.GONE);
    	}
    }
    
    public final void initDistance()
    {
    	TextView distanceView = (TextView) baseView.findViewById(R.id.distance);
    	
    	distanceView.setText(trip.getLength() + " " + unit.getMeasuringUnit().distance);
    }
    
    public final void initTime()
    {
    	TextView timeView = (TextView) baseView.findViewById(R.id.time);
    	
    	timeView.setText(Formater.interval(trip.getDuration()));
    }
    
	/**
	 * With permission 65536, tapping the driver name opens DriverListActivity with request code
	 * 48333, and onActivityResult sends that activity's answer as a driver change. Without the
	 * permission the row loses its drawables and margins, and table child 14 is hidden when the
	 * name is blank.
	 */
	public final void initDriver()
	{
		final TextView driverView = (TextView) baseView.findViewById(R.id.driver);
		
		driverView.setText(trip.getDriverName().trim());
		
		if(unit.hasPermission(65536))
		{
			driverView.setOnClickListener(new TextView.OnClickListener()
			{
		        public void onClick(View v) 
		        {
		        	if(unit.hasPermission(65536))
		        	{
			        	Intent startIntent = new Intent(getActivity(), DriverListActivity.class);
			        	
			        	startIntent.putExtra("driverName", trip.getDriverName());
			        	
						AppState.startActivityForResult(TripDetailFragment.this, startIntent, 48333);
		        	}
				}
			});
		}
		else
		{
			driverView.setCompoundDrawables(null, null, null, null);
			
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) driverView.getLayoutParams();
			
			marginParams.setMargins(0, 0, 0, 0);
			
			driverView.setLayoutParams(marginParams);
			
			if(trip.getDriverName().trim().length() == 0)
			{
				ViewGroup vg = (TableLayout) baseView.findViewById(R.id.trip_detail_table_layout);
				
				vg.getChildAt(14).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Shows three bars for acceleration, braking and cornering, each filled to 100 minus the rider
	 * behaviour value, so a value of 30 fills 70. The secondary progress is always full. When no
	 * behaviour is set, the score row and its splitter are hidden.
	 */
	public final void initDriverScore()
	{
		RiderBehavior riderBehavior = trip.getRiderBehavior();
		
		TableRow driverScore 		= (TableRow) baseView.findViewById(R.id.table_row_detail_driver_score);

		if(riderBehavior.isSet())
		{
			ProgressBar progressBarAceleration = (ProgressBar) baseView.findViewById(R.id.rider_score_aceleration_progressBar);
			ProgressBar progressBarBreaking    = (ProgressBar) baseView.findViewById(R.id.rider_score_breaking_progressBar);
			ProgressBar progressBarCornering   = (ProgressBar) baseView.findViewById(R.id.rider_score_turning_progressBar);
			
			progressBarAceleration.setProgress(100 - riderBehavior.getAcceleration());
			progressBarAceleration.setSecondaryProgress(100);
			
			progressBarBreaking.setProgress(100 - riderBehavior.getBreaking());
			progressBarBreaking.setSecondaryProgress(100);
			
			progressBarCornering.setProgress(100 - riderBehavior.getCornering());
			progressBarCornering.setSecondaryProgress(100);
			
			progressBarAceleration.invalidate();
			progressBarBreaking.invalidate();
			progressBarCornering.invalidate();
			
			driverScore.setVisibility(View.VISIBLE);
		}
		else
		{
			View spliter = baseView.findViewById(R.id.spliter_scoreRider);
	    	
	    	spliter.setVisibility(View.GONE);
	    	
	    	driverScore.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks unitTimeInfo for the span between the trip's start and end times. The l[] key is added
	 * twice so that both values 1 and 2 are sent. The answer arrives as request 1 and yields
	 * purpose and defect.
	 */
	public final void downloadDetails()
    {
    	String url = RequestData.prepareUrl("/cnt/mobile/unitTimeInfo", "https://");
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("d", unit.getId().toString()));
		params.add(new BasicNameValuePair("e", trip.getPositionFrom().time.toString()));
		params.add(new BasicNameValuePair("k", trip.getPositionTo().time.toString()));
		params.add(new BasicNameValuePair("l[]", "1"));
		params.add(new BasicNameValuePair("l[]", "2"));
		
		executeRequestAsyncJsonArray(url, params, 1);
    }
    
    /**
     * The unit id and trip id go first as p_a and p_b, then the caller's fields are appended; the
     * answer arrives as request 2.
     */
    public final void savePurpose(NameValuePair params[])
    {
    	String url = RequestData.prepareUrl("/cnt/mobile/savePurpose", "https://");
		
		List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
		
		urlParams.add(new BasicNameValuePair("p_a", unit.getId().toString()));
		urlParams.add(new BasicNameValuePair("p_b", trip.getId()));
		
		Collections.addAll(urlParams, params);
    
    	executeRequestAsyncJsonArray(url, urlParams, 2);
    }
    
    /**
     * Works like savePurpose but uses the d_a and d_b keys; the answer arrives as request 3.
     */
    public final void saveDefect(NameValuePair params[])
    {
    	String url = RequestData.prepareUrl("/cnt/mobile/saveDefect", "https://");
    	
    	List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
		
		urlParams.add(new BasicNameValuePair("d_a", unit.getId().toString()));
		urlParams.add(new BasicNameValuePair("d_b", trip.getId()));
    	
		Collections.addAll(urlParams, params);
    
    	executeRequestAsyncJsonArray(url, urlParams, 3);
    }
    
    /**
     * Sends only the caller's fields; the answer arrives as request 4 and is interpreted through
     * the delete marker.
     */
    public final void purposeDefectDelete(NameValuePair params[])
    {
    	String url = RequestData.prepareUrl("/cnt/mobile/delete", "https://");
    	
    	List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
      	
		Collections.addAll(urlParams, params);
    
    	executeRequestAsyncJsonArray(url, urlParams, 4);
    }
    
    /**
     * Sends the caller's fields unchanged; the answer arrives as request 6, which refreshes the
     * journey type label.
     */
    public final void changeTripType(NameValuePair params[])
    {
    	String url = RequestData.prepareUrl("/cnt/mobile/changeTripType", "https://");
    	
    	List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
      	
		Collections.addAll(urlParams, params);
    
    	executeRequestAsyncJsonArray(url, urlParams, 6);
    }
    
    /**
     * Sends the caller's fields unchanged; the answer arrives as request 5, which redraws the
     * driver name from trip.
     */
    public final void changeDriver(NameValuePair params[])
    {
    	String url = RequestData.prepareUrl("/cnt/mobile/changeDriver", "https://");
    	
    	List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
      	
		Collections.addAll(urlParams, params);
    
    	executeRequestAsyncJsonArray(url, urlParams, 5);
    }
    
    /**
     * The answer arrives as request 8. The group id is read from the set.groupId setting and is
     * "0" when nothing is stored.
     */
    public final void downloadUserPoint(Position position)
    {
    	this.editingPosition = position;
    	
    	String url = RequestData.prepareUrl("/cnt/mobile/userPoint", "https://");
		
		String groupId = Configuration.getString(App.getContext(), "set.groupId", "0");
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("h", position.id.toString()));
		params.add(new BasicNameValuePair("c", groupId));
		
		executeRequestAsyncJsonArray(url, params, 8);
    	
    }
    
    /**
     * Sends the fields gathered from dialog 28. The answer, request 7, either shows errors in that
     * dialog or closes it.
     */
    public final void updateUserPoint(NameValuePair params[])
    {
    	String url = RequestData.prepareUrl("/cnt/mobile/addUserPoint", "https://");
    	
    	List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
      	
		Collections.addAll(urlParams, params);
    
    	executeRequestAsyncJsonArray(url, urlParams, 7);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
		super.onActivityResult(requestCode, resultCode, intent);

		// parseActivityResult yields a result only for the scanner's own request code, so a
		// non-null value means a barcode scan finished. A null content means the scan was
		// cancelled, and nothing happens.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		       
		if(scanResult != null)
		{
			if (scanResult.getContents() == null) 	       
				return;

			// The scanned text opens the purpose dialog prefilled, so the user can still confirm
			// or change it.
			showPurposeDialog(scanResult.getContents());
		}
		else
		{
			if(intent != null && requestCode == 48333)
			{
				// The new driver name is stored in trip before the request, so the answer to
				// request 5 only has to copy it to the view. A missing driverId extra is sent as
				// -1.
				trip.setDriverName(intent.getStringExtra("driverName"));
				
				int driverId = intent.getIntExtra("driverId", -1);
				
	    		NameValuePair params[] =
	    		{
	    			new BasicNameValuePair("d", unit.getId().toString()),
	    			new BasicNameValuePair("h", trip.getId()),
	    			new BasicNameValuePair("p", String.valueOf(driverId))
	    		};
					
				changeDriver(params);
			}
			else if(intent != null && requestCode == resultCode) 
			{
				Bundle extras = intent.getExtras();
		        
				String purposeString = extras.getString("PURPOSE");	       
				
				showPurposeDialog(purposeString);
			}
		}
		
	}
    
    /**
     * The dialog is tagged with its id 17 so that request 2's answer can find it by tag. The
     * camera flag is passed to the dialog along with the prefill text.
     */
    public final void showPurposeDialog(String purposeString)
    {
    	PurposeDialog purposeDialog = PurposeDialog.newInstance(Configuration.hasCamera(), purposeString, this);
    	
		purposeDialog.show(getFragmentManager(), String.valueOf(17));    	  	
    }
    
    /**
     * Reads defect, so it needs a parsed defect. The tag 16 lets request 3's answer find the
     * dialog.
     */
    public final void showDefectDialog()
    {
    	DefectDialog defectDialog = DefectDialog.newInstance(defect.getType(), defect.getDescription(), this);
    	
		defectDialog.show(getFragmentManager(), String.valueOf(16));
    }
    
    /**
     * Builds a one-group menu with edit (item 8) and, when purpose text exists, delete (item 9).
     * The menu is shown as dialog 21 only when that group was added.
     */
    public final void showPurposeOptionDialog()
    {
		ArrayList<MenuItemGroup> items = new ArrayList<MenuItemGroup>();  
    	    	
    	MenuItemGroup mg = new MenuItemGroup();
    	
    	if(unit.hasPermission(16))
    		mg.addItem(new MenuItem(R.drawable.menu_add, getString(R.string.option_edit), 8, true));
    	
    	if(unit.hasPermission(16) && purpose.getDescription().length() > 0)
    		mg.addItem(new MenuItem(R.drawable.menu_delete, getString(R.string.option_del), 9, true));
    	
    	if(mg.size() > 0)
    		items.add(mg);
    	
    	if(items.size() > 0)
    	{
    		MenuDialog md = MenuDialog.newInstance(21, items, this);
        		
        	md.show(getFragmentManager(), String.valueOf(21));
    	}
    }
    
    /**
     * Same as showPurposeOptionDialog but for the defect, using permission 128, items 11 and 12,
     * and dialog 22.
     */
    public final void showDefectOptionDialog()
    {
		ArrayList<MenuItemGroup> items = new ArrayList<MenuItemGroup>();  
    	    	
    	MenuItemGroup mg = new MenuItemGroup();
    	
    	if(unit.hasPermission(128))    	
    		mg.addItem(new MenuItem(R.drawable.menu_add, getString(R.string.option_edit), 11, true));
    	 
    	if(unit.hasPermission(128) && defect.getDescription().length() > 0)
    		mg.addItem(new MenuItem(R.drawable.menu_delete, getString(R.string.option_del), 12, true));
    	
    	if(mg.size() > 0)
    		items.add(mg);
    	
    	if(items.size() > 0)
    	{
    		MenuDialog md = MenuDialog.newInstance(22, items, this);
        		
        	md.show(getFragmentManager(), String.valueOf(22));
    	}
    }
    
    /**
     * Collects the changeable journey types into tripTypeList and preselects the entry whose name
     * equals the current type's name, falling back to position 0. For example, names [A, B, C]
     * with current B preselect position 1.
     */
    public final void showTripTypeChangeDialog()
    {
    	JourneyType journeyType =
    			AppState.getActualGroup().getJourneyTypeManager().getJourneyType(trip.getType());
    	
    	String actualTripType = journeyType.getName();
    	
    	tripTypeList = new ArrayList<JourneyType>();

    	for(Map.Entry<Integer, JourneyType> entry : AppState.getActualGroup().getJourneyTypeManager().getJourneyTypeList().entrySet())
    		if(entry.getValue().getCanChange())
    			tripTypeList.add(entry.getValue());
        	
    	String data[] = new String[tripTypeList.size()];
    	 
    	int actual = 0;
    	
    	int i = 0;
    	
    	for(JourneyType tripType : tripTypeList)
    	{
    		data[i] = tripType.getName();
    		
    		if(actualTripType.equals(data[i]))
    			actual = i;
    		
    		i++;
    	}

    	ListDialog listDialog = ListDialog.newInstance(26, data, actual, this);
		
		listDialog.show(getFragmentManager(), String.valueOf(26)); 	
    }
    
    /**
     * The tag 28 lets request 7's answer find this dialog to report errors or close it.
     */
    public final void showUserPointDialog(UserPoint up)
    {
    	UserPointDialog upDialog 
    	= UserPointDialog.newInstance(up, this);
    	
    	upDialog.show(getFragmentManager(), String.valueOf(28));
    }
       
	// button -1 is the positive button, -2 the negative one
	@Override
	public void dialogOnBtnClickListener(int dialogId, DialogFragment dialog, int button) 
	{
		// Dispatches on the dialog id. For list dialog 26 and menus 21 and 22, the button argument
		// is the chosen position or menu item id rather than a DialogInterface constant.
		switch (dialogId) 
     	{
    		case 17: 
    		{
				// The trimmed text is sent as the purpose code, while the untrimmed text is kept
				// locally. The dialog stays open until request 2's answer either shows errors or
				// closes it.
				if (button == DialogInterface.BUTTON_POSITIVE) 
    			{
					TextView spz = (TextView) dialog.getDialog().findViewById(R.id.spz);
    				String purposeCode = spz.getText().toString().trim();
    				
    				purpose.setDescription(spz.getText().toString());
    				
    	        	NameValuePair params[] =
    	        	{
    	        		new BasicNameValuePair("p_c", purposeCode)
    	        	};
    				
    				savePurpose(params);
    			}
    			else 
    			{       
    				switch(button)
    				{
		    			case R.id.btn_barcode_reader:
		    				// The scan result comes back through onActivityResult, which reopens
		    				// the purpose dialog with the scanned text.
		    				IntentIntegrator integrator = IntentIntegrator.forSupportFragment(TripDetailFragment.this);
		    				
		    				integrator.setBeepEnabled(false);
		    				integrator.setOrientationLocked(false);
		    				integrator.initiateScan();
		    				
		    				dialog.dismiss();
		    			
		    				break;
		    			case R.id.btn_list:
		    				
		    				Intent startIntent = new Intent(getActivity(), PurposeActivity.class);
		    				
		    				AppState.startActivityForResult(TripDetailFragment.this, startIntent, 47821);
		    				
		    				dialog.dismiss();
		    				
		    		        break;
		    			case DialogInterface.BUTTON_NEGATIVE:
		    				
		    				dialog.dismiss();
		    				
		    				break;
    				}
    			}
    			        		
    			break;
    		}
    		case 16: 
    		{
				// Stores the spinner position as the defect type and sends it as d_d beside the
				// trimmed description d_c. As with the purpose, the dialog closes only when
				// request 3 succeeds.
				if (button == DialogInterface.BUTTON_POSITIVE) 
    			{
					Spinner type = (Spinner) dialog.getDialog().findViewById(R.id.type);

					TextView spz = (TextView) dialog.getDialog().findViewById(R.id.spz);
    				String descriptionCode = spz.getText().toString().trim();
    				
    				defect.setType(type.getSelectedItemPosition());
    				
    				defect.setDescription(spz.getText().toString());
    				
    	        	NameValuePair params[] =
    	        	{
    	        		new BasicNameValuePair("d_c", descriptionCode),
    	        		new BasicNameValuePair("d_d", String.valueOf(type.getSelectedItemPosition()))
    	        	};
    				
    				saveDefect(params);
    			}
    			else
    				dialog.dismiss();
    			        		
    			break;
    		}   			
    		case 19: 
    			// Confirming sends the pending delete marker together with the unit and trip ids.
    			// Cancelling clears the marker, and the dialog is dismissed either way.
    			if (button == DialogInterface.BUTTON_POSITIVE) 
    			{
    	        	NameValuePair params[] =
    	        	{
    	        		new BasicNameValuePair("d", unit.getId().toString()),
    	        		new BasicNameValuePair("m", delete),
    	        		new BasicNameValuePair("n", trip.getId())    	        		
    	        	};
        			
    				purposeDefectDelete(params);
    			}
    			else 
    				delete = "";
    			
    			dialog.dismiss();
    			
    			break;   
    		case 2: 
    			// A positive answer downloads the details again, which runs init once the answer
    			// is parsed.
    			if (button == DialogInterface.BUTTON_POSITIVE) 
    			{
    	        	downloadDetails();
    			}
    			
    			dialog.dismiss();
    			
    			break;   	
    		case 21: 
    		{
    			// The menu closes first. Item 8 reopens the purpose dialog with the current text;
    			// item 9 sets the marker to "4" and asks for confirmation through dialog 19.
    			dialog.dismiss();
    			
				if (button == 8) 
    			{
    				showPurposeDialog(purpose.getDescription());
    			}
    			else if (button == 9) 
    			{     
    				delete = "4";	
    				
    				showConfirmDeleteDialog();
    			}
    			
    			break;
    		}
    		case 22: 
    		{
    			// Same as dialog 21 but for the defect: item 11 edits and item 12 sets the marker
    			// to "1".
    			dialog.dismiss();
    			
				if (button == 11) 
    			{
					showDefectDialog();
    			}
    			else if (button == 12) 
    			{     
    				delete = "1";
    				
    				showConfirmDeleteDialog();
    			}
    			
    			break;
    		}
    		case 26: 
    		{
    			// The button is a position in tripTypeList. A request is sent only when the chosen
    			// type id differs from the trip's, and trip is updated first so that request 6 can
    			// redraw the label from it.
    			if(trip.getType().intValue() != tripTypeList.get(button).getId().intValue())
    			{
    				trip.setType(tripTypeList.get(button).getId());
    				
    				NameValuePair params[] =
    	        	{
    	        		new BasicNameValuePair("d", unit.getId().toString()),
    	        		new BasicNameValuePair("h", trip.getId()),
    	        		new BasicNameValuePair("o", tripTypeList.get(button).getId().toString())    	        		
    	        	};
        			
    				changeTripType(params);
    			}
    			
    			dialog.dismiss();
    			
    			break;
    		}
    		case 28: 
    		{
    			// Sends the spinner choices and text fields together with editingPosition's id and
    			// coordinates. The dialog is not dismissed here, because request 7's answer closes
    			// it on success or shows errors in it.
    			if (button == DialogInterface.BUTTON_POSITIVE) 
    			{
    				Spinner showOnMap = (Spinner) dialog.getDialog().findViewById(R.id.dialog_user_point_show);
    				Spinner poi = (Spinner) dialog.getDialog().findViewById(R.id.dialog_user_point_poi);
    				
    				EditText name = (EditText) dialog.getDialog().findViewById(R.id.dialog_user_point_name);
    				EditText description = (EditText) dialog.getDialog().findViewById(R.id.dialog_user_point_description);
    				EditText route = (EditText) dialog.getDialog().findViewById(R.id.dialog_user_point_city);
    				EditText street = (EditText) dialog.getDialog().findViewById(R.id.dialog_user_point_street);
    				EditText no = (EditText) dialog.getDialog().findViewById(R.id.dialog_user_point_address_number);
    				EditText zip = (EditText) dialog.getDialog().findViewById(R.id.dialog_user_point_zip);
    				EditText radius = (EditText) dialog.getDialog().findViewById(R.id.dialog_user_point_radius);
    				
    				UserPointValue poiValue = (UserPointValue) poi.getSelectedItem();
    				UserPointValue showValue = (UserPointValue) showOnMap.getSelectedItem();

    				String groupId = Configuration.getString(App.getContext(), "set.groupId", "0");
    				
    	        	NameValuePair params[] =
    	        	{
    	        		new BasicNameValuePair("poi", poiValue.getId()),
    	        		new BasicNameValuePair("showOnMap", showValue.getId()),
    	        		new BasicNameValuePair("i", editingPosition.id.toString()),
    	        		new BasicNameValuePair("title", name.getText().toString()),
    	        		new BasicNameValuePair("description", description.getText().toString()),
    	        		new BasicNameValuePair("route", route.getText().toString()),
    	        		new BasicNameValuePair("street", street.getText().toString()),
    	        		new BasicNameValuePair("no", no.getText().toString()),
    	        		new BasicNameValuePair("zip", zip.getText().toString()),
    	        		new BasicNameValuePair("radius", radius.getText().toString()),
    	        		new BasicNameValuePair("lat", String.valueOf(editingPosition.lat)),
    	        		new BasicNameValuePair("lng", String.valueOf(editingPosition.lng)),
    	        		new BasicNameValuePair("c", groupId), 	 	        		
    	        	};
        			
    				updateUserPoint(params);
    			}
    			else
    			{
    				dialog.dismiss();
    				
    				editingPosition = null;
    			}
    			
    			break;   	
    		}
     	}
     }
	
	@Override
	public void onDownloadDataListener(Object result, Response response, int request) 
	{
		// Each request code has its own branch; any other code is handled only by the superclass
		// call.
		super.onDownloadDataListener(result, response, request);

		switch (request)
		{
			case 1:
		
				JSONArray downloadResult = (JSONArray) result;
		        
		        try 
		        {
		        	// A JSON error leaves the previous purpose and defect in place and skips init.
		        	purpose = parsePurpose(downloadResult);
				 	
				 	defect  = parseDefect(downloadResult);
		        	
			        init();
				} 
		        catch (JSONException e) 
				{
					e.printStackTrace();
				}
		        
		        break;
		        
			case 2:
		        
				// For requests 2, 3 and 7, an empty array means success and anything else is an
				// error list shown in the dialog. If the dialog can no longer be found by its tag,
				// the answer is dropped, including the refresh.
				PurposeDialog purposeDialog = (PurposeDialog) getFragmentManager().findFragmentByTag(String.valueOf(17));
				
			 	downloadResult = (JSONArray) result;
			 	
			 	if(purposeDialog != null)
			 	{
			        if(downloadResult.length() > 0)
			        {       	
			        	purposeDialog.setError(downloadResult);
			        }
			        else
			        {
			        	purposeDialog.dismiss();
			        	
			        	initPurpose();
			        	
			        	Toast.makeText(getActivity(), R.string.purpose_saved, Toast.LENGTH_SHORT).show();
			        }
			 	}
		        
		        break;
		        
			case 3:
		        
				DefectDialog defectDialog = (DefectDialog) getFragmentManager().findFragmentByTag(String.valueOf(16));
				
			 	downloadResult = (JSONArray) result;
			 	
			 	if(defectDialog != null)
			 	{
			        if(downloadResult.length() > 0)
			        {       	
			        	defectDialog.setError(downloadResult);
			        }
			        else
			        {
			        	defectDialog.dismiss();
			        	
			        	initDefect();
			        	
			        	Toast.makeText(getActivity(), R.string.defect_saved, Toast.LENGTH_SHORT).show();
			        }			 		
			 	}

		        break;	
			case 4:       
				
				// The marker decides which local text is cleared and which rows are bound again;
				// it is reset afterwards whatever it held.
				if(delete.equals("4"))
				{
					purpose.setDescription("");
					
					initPurpose();
				}
				
				if(delete.equals("1"))	
				{
					defect.setDescription("");	
					
					initDefect();
				}				
				
				delete = "";
		        
		        break;	
			case 5:  		        
				
		    	// The driver name was already stored in trip when the change was sent, so the
		    	// answer's content is not read.
		    	TextView driver = (TextView) baseView.findViewById(R.id.driver);
		    	
		    	String name = trip.getDriverName();
		        	
		    	driver.setText(name);
		        
		        break;	
			case 6:  		        
				
		    	final TextView tripTypeView = (TextView) baseView.findViewById(R.id.trip_type);
		    	
				// The trip's type was set in the dialog 26 branch before the request, so the label
				// follows that local value.
				JourneyType journeyType =
		    			AppState.getActualGroup().getJourneyTypeManager().getJourneyType(trip.getType());
				
				tripTypeView.setText(journeyType.getName());
		        
		        break;	        
			case 8:
				
				// The answer is expected as [user point, list, list]. Both lists are appended to
				// the point's POI list before the dialog opens, and an empty answer opens nothing.
				JSONArray userPointParams = (JSONArray) result;
				
				if(userPointParams.length() > 0)
				{
					 try 
				        {
						 	UserPoint up = ParseUtil.parseUserPoint(userPointParams.getJSONArray(0));
						 	
						 	up.addToPoiList(ParseUtil.parsePoiList(userPointParams.getJSONArray(1)));
						 	up.addToPoiList(ParseUtil.parsePoiList(userPointParams.getJSONArray(2)));
						 	
						 	showUserPointDialog(up);
						 	
						} 
				        catch (JSONException e) 
						{
							e.printStackTrace();
						}	
				}				
				
				break;	
			case 7:       
				
				UserPointDialog userPointDialog = (UserPointDialog) getFragmentManager().findFragmentByTag(String.valueOf(28));
				
			 	downloadResult = (JSONArray) result;
			 	
			 	if(userPointDialog != null)
			 	{
			 		if(downloadResult.length() > 0)
			 		{	
				 		userPointDialog.setError(downloadResult);
			 		}
			 		else
			 		{
			 			// On success the details are downloaded again and editingPosition is
			 			// released.
			 			userPointDialog.dismiss();
			 			
			 			downloadDetails();				 			
			 			
			 			Toast.makeText(getActivity(), R.string.defect_saved, Toast.LENGTH_SHORT).show();
			 			
			 			editingPosition = null;
			 		}			 		
			 	}
		        
		        break;	

		}		

	}

	/**
	 * Reads the description as the first string of the answer's first element; for example,
	 * [["Meeting"], [2, "Scratch"]] gives "Meeting".
	 */
	public final Purpose parsePurpose(JSONArray params) throws JSONException
	{
		JSONArray rawPurpose = params.getJSONArray(0);
		
		String purpose = rawPurpose.getString(0);
    	
		return new Purpose(purpose);
	}

	/**
	 * Reads the second element as [type, description], so the example above gives type 2 and
	 * description "Scratch".
	 */
	public final Defect parseDefect(JSONArray params) throws JSONException
	{
		JSONArray rawDefect = params.getJSONArray(1);
		
	 	int type = rawDefect.getInt(0);
    	String description = rawDefect.getString(1);
    	
    	return new Defect(type, description);
	}
	
	/**
	 * Dialog 19's answer uses the delete marker set before this call to decide what is removed.
	 */
	public final void showConfirmDeleteDialog() 
	{
		ConfirmDialog confirmDialog 
			= ConfirmDialog.newInstance(19, getString(R.string.confirm_delete), this);
		
		confirmDialog.show(getFragmentManager(), String.valueOf(19));
	}
	

}
