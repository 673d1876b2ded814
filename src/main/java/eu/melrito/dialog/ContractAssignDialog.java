/*
 * Collects a history tag in a title-less custom layout. Its cancel, save and barcode-reader
 * buttons each report dialog id 35 and a button code to the listener, which acts on it. Errors
 * passed to setError appear in an errors box, are kept in jsonError and are saved as a
 * SerializableJSONArray, so onCreate restores them and onCreateView shows them again after
 * recreation.
 */
package eu.melrito.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cz.solledor.nil.dialog.BaseDialog;
import cz.solledor.nil.util.SerializableJSONArray;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

/**
 * Dialog for adding, saving and editing history tag. 
 */
public class ContractAssignDialog extends BaseDialog {

	public TextView errors;
	public EditText historyTag;
	/**
	 * Errors last shown; null keeps the errors box hidden when the view is built.
	 */
	public JSONArray jsonError;
	public View rootView;

	public static ContractAssignDialog newInstance(final OnButtonClickListener listener) {
		Bundle bundle = BaseDialog.newInstace(listener);

		ContractAssignDialog fragment = new ContractAssignDialog();
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, 0);

		if (savedInstanceState != null) {
			SerializableJSONArray savedErrors = (SerializableJSONArray) savedInstanceState.getSerializable("jsonError");
			if (savedErrors != null) {
				jsonError = savedErrors.getJSONArray();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		rootView = inflater.inflate(R.layout.dialog_contract_assign, container, false);
	
		rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.dialogOnBtnClickListener(35, ContractAssignDialog.this, Dialog.BUTTON_NEGATIVE);
				}
			}
		});
		
		rootView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.dialogOnBtnClickListener(35, ContractAssignDialog.this, Dialog.BUTTON_POSITIVE);
				}
			}
		});
		
		rootView.findViewById(R.id.btn_barcode_reader).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The barcode button reports the view id R.id.btn_barcode_reader as its code
					// instead of a Dialog button constant, so the listener can tell it apart from
					// save and cancel.
					listener.dialogOnBtnClickListener(35, ContractAssignDialog.this, R.id.btn_barcode_reader);
				}
			}
		});
		
		this.errors = (TextView) rootView.findViewById(R.id.errors);

		historyTag = (EditText) rootView.findViewById(R.id.eTtag);
		
		// Restored errors are applied only here, after rootView and errors exist, because setError
		// uses both.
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
			// Saved so that recreation keeps the errors visible; a JSONException is only logged,
			// and the errors are then lost.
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
		this.jsonError = jsonError;
		
		rootView.findViewById(R.id.errors_box).setVisibility(View.VISIBLE);
		
		errors.setText("");
		// Requires onCreateView to have run. Messages are separated by a blank line: each but the
		// last gets two newlines, so ["a","b"] shows a, an empty line, then b.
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

	/**
	 * Returns an empty string before onCreateView has created the field.
	 */
	public String getHistoryTag() {
		if (historyTag != null) {
			return historyTag.getText().toString();
		} else {
			return "";
		}
	}

	/**
	 * Does nothing before onCreateView has created the field.
	 */
	public void setHistoryTag(String historyTag) {
		if (this.historyTag != null) {
			this.historyTag.setText(historyTag);
		}
	}

}
