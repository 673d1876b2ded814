/*
 * Shows a form whose description field is prefilled, with Cancel, Save, List and, when a camera is
 * available, barcode-reader buttons. Each button reports dialog id 17 to the listener with its own
 * code: BUTTON_NEGATIVE, BUTTON_POSITIVE, R.id.btn_list or R.id.btn_barcode_reader. The barcode
 * button first runs a camera Permission check, and permissionCallback reports the button 500 ms
 * later. Errors passed to setError are kept in jsonError and saved as a SerializableJSONArray in
 * onSaveInstanceState. onCreate restores them, and onCreateView shows them again after recreation.
 */
package eu.melrito.dialog;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cz.solledor.nil.dialog.BaseDialog;
import cz.solledor.nil.util.Permission;
import cz.solledor.nil.util.PermissionCallback;
import cz.solledor.nil.util.SerializableJSONArray;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

public class PurposeDialog extends BaseDialog implements PermissionCallback
{
	/**
	 * rootView and errors are set in onCreateView. setError uses both, so it may only be called
	 * after the view exists.
	 */
	public View rootView;
	public TextView errors;
	/**
	 * The error list last shown. When it is null the errors box is hidden.
	 */
	public JSONArray jsonError;
	
	/**
	 * cameraAvailable shows the barcode-reader button; purposeDescription is the text put into the
	 * spz view.
	 */
	public static PurposeDialog newInstance(boolean cameraAvailable, String purposeDescription, OnButtonClickListener listener)
	{
		Bundle bundle = newInstace(listener);
		// The key "cameraAvailble" is used as written, and the read in onCreateView must use
		// exactly the same spelling.
		bundle.putBoolean("cameraAvailble", cameraAvailable);
		bundle.putString("purposeDescription", purposeDescription);
		PurposeDialog dialog = new PurposeDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setStyle(DialogFragment.STYLE_NORMAL, R.style.myCoolDialog); 
		
		// Restores the errors saved by onSaveInstanceState, so that onCreateView, which runs
		// later, can show them again.
		if (savedInstanceState != null)
		{
			SerializableJSONArray jsonArray = (SerializableJSONArray) savedInstanceState.getSerializable("jsonError");
			if (jsonArray != null)
				this.jsonError = jsonArray.getJSONArray();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.rootView = inflater.inflate(R.layout.dialog_purpose, container, false);
		
		Bundle bundle = this.getArguments();
		boolean cameraAvailable = bundle.getBoolean("cameraAvailble");
		String purposeDescription = bundle.getString("purposeDescription");
		
		if (cameraAvailable)
		{
			// The barcode button is only ever made visible here. Without a camera it stays as the
			// layout defines it.
			this.rootView.findViewById(R.id.btn_barcode_reader).setVisibility(View.VISIBLE);
		}
		
		((TextView) this.rootView.findViewById(R.id.spz)).setText(purposeDescription);
		
		this.rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (PurposeDialog.this.listener != null)
					PurposeDialog.this.listener.dialogOnBtnClickListener(17, PurposeDialog.this, DialogInterface.BUTTON_NEGATIVE);			
			}
		});
		this.rootView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (PurposeDialog.this.listener != null)
					PurposeDialog.this.listener.dialogOnBtnClickListener(17, PurposeDialog.this, DialogInterface.BUTTON_POSITIVE);	
			}
		});
		this.rootView.findViewById(R.id.btn_barcode_reader).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{	
				// Nothing is reported to the listener at this point. The listener is only told
				// through permissionCallback, which this dialog provides as the callback.
				Permission permission = new Permission(PurposeDialog.this, Manifest.permission.CAMERA, R.string.permission_camera);
				permission.check();
			}
		});

		this.rootView.findViewById(R.id.btn_list).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (PurposeDialog.this.listener != null)
					PurposeDialog.this.listener.dialogOnBtnClickListener(17, PurposeDialog.this, R.id.btn_list);
			}
		});
		
		this.errors = (TextView) this.rootView.findViewById(R.id.errors);
		
		// The title is set here because STYLE_NORMAL, chosen in onCreate, keeps the dialog's title
		// area.
		this.getDialog().setTitle(R.string.dialog_title_purpose);
		
		if (this.jsonError != null)
			this.setError(this.jsonError);
		else
			this.rootView.findViewById(R.id.errors_box).setVisibility(View.GONE);
		
		return this.rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{	
		try
		{
			// If building the array throws a JSONException, it is logged and the state is saved
			// without the errors. super still runs either way.
			outState.putSerializable("jsonError", new SerializableJSONArray(this.jsonError));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		super.onSaveInstanceState(outState);
	}
	
	// result of permission dialog
	@Override
	public void permissionCallback()
	{
		// The Handler uses the Looper of the thread that calls this method. The listener gets id
		// 17 with R.id.btn_barcode_reader only after the 500 ms delay.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (PurposeDialog.this.listener != null)
					PurposeDialog.this.listener.dialogOnBtnClickListener(17, PurposeDialog.this, R.id.btn_barcode_reader);
			}
		}, 500);
	}

	/**
	 * Replaces the shown errors with jsonError. Entries are separated by a blank line and the last
	 * one has no trailing line break. An entry that cannot be read is skipped.
	 */
	public void setError(JSONArray jsonError)
	{
		// The array is stored so that onSaveInstanceState can keep it across recreation.
		this.jsonError = jsonError;
		this.errors.setText("");
		this.rootView.findViewById(R.id.errors_box).setVisibility(View.VISIBLE);
		for (int i = 0; i < jsonError.length(); i++)
		{
			try
			{
				// The last entry gets no line break, and every earlier entry is followed by two.
				// For example, ["A","B"] gives "A\n\nB".
				if (i == jsonError.length() - 1)
					this.errors.append(jsonError.getString(i));
				else
				{
					this.errors.append(jsonError.getString(i) + "\n");
					this.errors.append("\n");
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
}
