/*
 * Edits a defect's type and description in a custom layout styled by myCoolDialog. newInstance
 * puts the initial type index and description into the arguments; onCreateView preselects the
 * spinner, fills the text view, and wires save and cancel to report dialog id 16 with the positive
 * or negative button. Errors given to setError are shown in an errors box, kept in jsonError,
 * saved in the instance state and restored in onCreate, so they reappear after recreation.
 */
package eu.melrito.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solledor.nil.dialog.BaseDialog;
import cz.solledor.nil.util.SerializableJSONArray;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

/**
 * Defect dialog - used for adding a defect with its type and description.
 */
public class DefectDialog extends BaseDialog {

	public TextView errors;
	/**
	 * Errors last shown; null keeps the errors box hidden when the view is built.
	 */
	public JSONArray jsonError;
	public View rootView;

	public static DefectDialog newInstance(int defectType, String defectDescription, OnButtonClickListener listener) {
		Bundle bundle = BaseDialog.newInstace(listener);
		bundle.putInt("defectType", defectType);
		bundle.putString("defectDescription", defectDescription);
		
		DefectDialog fragment = new DefectDialog();
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setStyle(STYLE_NORMAL, R.style.myCoolDialog);
		
		if (savedInstanceState != null) {
			SerializableJSONArray savedErrors = (SerializableJSONArray) savedInstanceState.getSerializable("jsonError");
			if (savedErrors != null) {
				jsonError = savedErrors.getJSONArray();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		rootView = inflater.inflate(R.layout.dialog_defect, container, false);

		Bundle arguments = getArguments();
		int defectType = arguments.getInt("defectType");
		final String defectDescription = arguments.getString("defectDescription");
		
		Spinner type = (Spinner) rootView.findViewById(R.id.type);
		TextView description = (TextView) rootView.findViewById(R.id.spz);
		// defectType is used as a position in the spinner's items, so 0 selects the first entry.
		type.setSelection(defectType);
		description.setText(defectDescription);
		
		rootView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.dialogOnBtnClickListener(16, DefectDialog.this, Dialog.BUTTON_POSITIVE);
				}
			}
		});
		
		rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.dialogOnBtnClickListener(16, DefectDialog.this, Dialog.BUTTON_NEGATIVE);
				}
			}
		});
		
		// The title is set on the dialog window itself, and it can show because the style is
		// STYLE_NORMAL rather than a no-title style.
		getDialog().setTitle(R.string.dialog_title_defect);

		this.errors = (TextView) rootView.findViewById(R.id.errors);
		
		// Restored errors are applied only after rootView and errors exist, because setError uses
		// both.
		if (jsonError != null) {
			setError(jsonError);
		} else {
			rootView.findViewById(R.id.errors_box).setVisibility(View.GONE);
		}
		
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			// A JSONException here is only logged, and the errors are then not restored.
			outState.putSerializable("jsonError", new SerializableJSONArray(jsonError));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Show the given error messages.
	 * 
	 * @param jsonError holds current error messages
	 */
	public void setError(JSONArray jsonError) {
		// Requires onCreateView to have run, because rootView and errors are dereferenced.
		this.jsonError = jsonError;
		this.errors.setText("");

		rootView.findViewById(R.id.errors_box).setVisibility(View.VISIBLE);
		
		// Messages are joined with a blank line: each except the last is followed by two newlines,
		// so ["a","b"] displays a, an empty line, then b; an unreadable entry is logged and
		// skipped.
		for (int i = 0; i < jsonError.length(); i++) {
			try {
				if (i == jsonError.length() - 1) {
					errors.append(jsonError.getString(i));
				} else {
					errors.append(jsonError.getString(i) + "\n");
					errors.append("\n");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
