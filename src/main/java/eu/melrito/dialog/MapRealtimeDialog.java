/*
 * Shows the realtime map settings: tail length, automatic labels, map area and a checkbox for each
 * extra value. newInstance stores the tail length and the label flag as arguments. onCreateView
 * copies them into fields before init runs. init wires the Cancel and Save buttons to the listener
 * under dialog id 23 and sets each checkbox, mostly from Configuration. The getters read the live
 * widgets, so they only work once onCreateView has run.
 */
package eu.melrito.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cz.solledor.nil.dialog.BaseDialog;
import cz.solledor.nil.util.Configuration;

import nv.logistic.R;

public class MapRealtimeDialog extends BaseDialog
{
	/**
	 * Filled by init. Each one is null until the view exists, so the getters below throw a
	 * NullPointerException if they are called earlier.
	 */
	public CheckBox showLabelView;
	public CheckBox mapAreaView;
	public TextView tailLengthView;
	public CheckBox extraTimeView;	
	public CheckBox extraLocationView;
	public CheckBox extraSpeedView;	
	public CheckBox extraAltitudeView;	
	public CheckBox extraPt100View;	
	public CheckBox extraTemperatureView;	
	public CheckBox extraPressureView;	
	public CheckBox extraLightView;	
	public CheckBox extraHumidityView;	
	public CheckBox extraBatteryView;
	
	/**
	 * Set from the arguments in onCreateView, just before init. init unboxes both, so they must
	 * not be null at that point.
	 */
	public Integer tailLength;
	public Boolean autoShowLabel;

    public static MapRealtimeDialog newInstance(Integer tailLength, Boolean autoShowLabel, OnButtonClickListener listener)
    {
    	Bundle bundle = newInstace(listener);
		MapRealtimeDialog dialog = new MapRealtimeDialog();
		// putInt and putBoolean unbox their values, so passing a null tailLength or autoShowLabel
		// throws here.
		bundle.putInt("tailLength", tailLength);
		bundle.putBoolean("autoShowLabel", autoShowLabel);
		dialog.setArguments(bundle);
		return dialog;
    }

    /**
     * Returns the field text exactly as it stands, without parsing. The caller must handle text
     * that is empty or not a number.
     */
    public String getTailLength()
    {
    	return this.tailLengthView.getText().toString();
    }

    /**
     * Both buttons report id 23, Cancel as BUTTON_NEGATIVE and Save as BUTTON_POSITIVE. Neither
     * handler closes the dialog, so the listener must close it.
     */
    public final void init(View v)
    {
    	FragmentActivity activity = this.getActivity();
    	Button btnCancel = (Button) v.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (MapRealtimeDialog.this.listener != null)
					MapRealtimeDialog.this.listener.dialogOnBtnClickListener(23, MapRealtimeDialog.this, DialogInterface.BUTTON_NEGATIVE);
			}
		});
		Button btnSave = (Button) v.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (MapRealtimeDialog.this.listener != null)
					MapRealtimeDialog.this.listener.dialogOnBtnClickListener(23, MapRealtimeDialog.this, DialogInterface.BUTTON_POSITIVE);
			}
		});
		
		this.showLabelView = (CheckBox) v.findViewById(R.id.auto_show_label);
		// The label checkbox takes its state from the arguments. The checkboxes after it read
		// saved Configuration keys: time and location default to true when unset, all the others
		// to false.
		this.showLabelView.setChecked(autoShowLabel);
		this.mapAreaView = (CheckBox) v.findViewById(R.id.map_area);
		this.mapAreaView.setChecked(Configuration.getBoolean(activity, "map.area", false));
		this.tailLengthView = (TextView) v.findViewById(R.id.tail_length);
		// The text field shows the number as plain digits, for example 30 becomes "30".
		this.tailLengthView.setText(this.tailLength.toString());
		this.extraTimeView = (CheckBox) v.findViewById(R.id.extra_time);
		this.extraTimeView.setChecked(Configuration.getBoolean(activity, "map.extra.time", true));
		this.extraLocationView = (CheckBox) v.findViewById(R.id.extra_location);
		this.extraLocationView.setChecked(Configuration.getBoolean(activity, "map.extra.location", true));
		this.extraSpeedView = (CheckBox) v.findViewById(R.id.extra_speed);
		this.extraSpeedView.setChecked(Configuration.getBoolean(activity, "map.extra.speed", false));
		this.extraAltitudeView = (CheckBox) v.findViewById(R.id.extra_altitude);
		this.extraAltitudeView.setChecked(Configuration.getBoolean(activity, "map.extra.altitude", false));
		this.extraTemperatureView = (CheckBox) v.findViewById(R.id.extra_temperature);
		this.extraTemperatureView.setChecked(Configuration.getBoolean(activity, "map.extra.temperature", false));
		this.extraPt100View = (CheckBox) v.findViewById(R.id.extra_pt100);
		this.extraPt100View.setChecked(Configuration.getBoolean(activity, "map.extra.pt100", false));
		this.extraPressureView = (CheckBox) v.findViewById(R.id.extra_pressure);
		this.extraPressureView.setChecked(Configuration.getBoolean(activity, "map.extra.pressure", false));
		this.extraLightView = (CheckBox) v.findViewById(R.id.extra_light);
		this.extraLightView.setChecked(Configuration.getBoolean(activity, "map.extra.light", false));
		this.extraHumidityView = (CheckBox) v.findViewById(R.id.extra_humidity);
		this.extraHumidityView.setChecked(Configuration.getBoolean(activity, "map.extra.humidity", false));
		this.extraBatteryView = (CheckBox) v.findViewById(R.id.extra_battery);
		this.extraBatteryView.setChecked(Configuration.getBoolean(activity, "map.extra.battery", false));
    }

    /**
     * The isExtra getters return the current checkbox state. Nothing in this class writes these
     * choices back to Configuration.
     */
    public boolean isExtraAltitude()
	{
		return this.extraAltitudeView.isChecked();
	}
    
    public boolean isExtraBattery()
	{
		return this.extraBatteryView.isChecked();
	}

	public boolean isExtraHumidity()
	{
		return this.extraHumidityView.isChecked();
	}
	
	public boolean isExtraLight()
	{
		return this.extraLightView.isChecked();
	}
	
	public boolean isExtraLocation()
	{
		return this.extraLocationView.isChecked();
	}

	public boolean isExtraPressure()
	{
		return this.extraPressureView.isChecked();
	}

	public boolean isExtraPt100()
	{
		return this.extraPt100View.isChecked();
	}

	public boolean isExtraSpeed()
	{
		return this.extraSpeedView.isChecked();
	}
	
	public boolean isExtraTemperature()
	{
		return this.extraTemperatureView.isChecked();
	}
	
	public boolean isExtraTime()
	{
		return this.extraTimeView.isChecked();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Removes the title area and keeps the default theme, which 0 selects.
		this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle bundle = this.getArguments();
        // Reading the arguments here rather than in onCreate means every new view gets the same
        // starting values again.
        this.tailLength = bundle.getInt("tailLength");
        this.autoShowLabel = bundle.getBoolean("autoShowLabel");
		
		View rootView = inflater.inflate(R.layout.dialog_realtime, container, false);
		this.init(rootView);
		
		return rootView;
	}

	public boolean showLabel()
	{
		return this.showLabelView.isChecked();
	}

	public boolean showMapArea()
	{
		return this.mapAreaView.isChecked();
	}
}
