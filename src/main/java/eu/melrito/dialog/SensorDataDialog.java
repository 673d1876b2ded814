/*
 * Shows the sensor data of a Unit as a vertical RecyclerView through SensorDataAdapterExtended, in
 * a dialog with no title, at most 450 dp wide. No listener is given. A static lastId, separate
 * from MenuDialog's, stops the same id from opening twice at once: show records the id, and
 * onDismiss resets it to -1.
 */
package eu.melrito.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.solledor.nil.dialog.BaseDialog;

import eu.melrito.model.unit.Unit;
import eu.melrito.widget.SensorDataAdapterExtended;
import eu.shared.Util.ScreenUtil;

import nv.logistic.R;

public class SensorDataDialog extends BaseDialog
{
	/**
	 * Kept apart from MenuDialog.lastId, so a menu and a sensor dialog with equal ids do not block
	 * each other.
	 */
	public static int lastId = -1;
	
	public Unit unit;
	public int dialogId;
	
	public static SensorDataDialog newInstance(int id, Unit unit)
	{
		// Uses the String overload of newInstace, so this dialog never has a listener.
		Bundle bundle = newInstace("");
		bundle.putInt("id", id);
		bundle.putParcelable("unit", unit);
		SensorDataDialog dialog = new SensorDataDialog();
		dialog.setArguments(bundle);
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getArguments();
		// Unit is stored with putParcelable and read back as a Parcelable here. Its getSensorData
		// feeds the adapter in onCreateView.
		this.unit = bundle.getParcelable("unit");
		this.dialogId = bundle.getInt("id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		RecyclerView list = (RecyclerView) inflater.inflate(R.layout.dialog_sensor_data, container, false);
		
		this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The list is vertical and not reversed, so the first data item is at the top.
		list.setLayoutManager(new LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false));
		list.setAdapter(new SensorDataAdapterExtended(this.unit.getSensorData()));

		return list;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Cleared before the dismissal goes through, so the next show call with this id opens the
		// dialog again.
		SensorDataDialog.lastId = -1;
		super.onDismiss(dialog);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		WindowManager.LayoutParams params = this.getDialog().getWindow().getAttributes();
		// Uses the display's portrait width in either orientation: y in landscape, x otherwise.
		int width = ScreenUtil.isLandScape(this.getActivity()) ?
					ScreenUtil.getDisplaySize(this.getActivity()).y :
					ScreenUtil.getDisplaySize(this.getActivity()).x;

		// Caps the width at 450 dp. For example, at density 2.5, 1440 px is 576 dp and becomes
		// 1125 px.
		if (ScreenUtil.pxToDp(this.getActivity(), width) > 450)
			width = (int) ScreenUtil.dpToPx(this.getActivity(), 450.0);

		params.width = width;
		this.getDialog().getWindow().setAttributes(params);
	}

	@Override
	public void show(FragmentManager fragmentManager, String tag)
	{
		// A repeated show call for the id already on screen is ignored until the dialog is
		// dismissed. The id is read here, as onCreate has not run yet.
		this.dialogId = this.getArguments().getInt("id");
		// A second show call with the same id while the dialog is open is dropped without any sign
		// to the caller.
		if (this.dialogId != SensorDataDialog.lastId)
		{
			SensorDataDialog.lastId = this.dialogId;
			super.show(fragmentManager, tag);
		}
	}
}
