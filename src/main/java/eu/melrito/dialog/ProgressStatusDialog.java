/*
 * Wraps the platform ProgressDialog, taking its title and message from the arguments, and reports
 * events under a stored id. A public message field can replace the argument text before the dialog
 * is created. onStart stops a touch outside the dialog from cancelling it. It also sets a cancel
 * handler that closes the host activity unless that activity is exactly HomeActivity.
 */
package eu.melrito.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cz.solledor.nil.dialog.BaseDialog;

import eu.melrito.activity.HomeActivity;

public class ProgressStatusDialog extends BaseDialog
{
	/**
	 * Takes priority over the message argument once it is set, including a value kept from an
	 * earlier onCreateDialog on the same instance.
	 */
	public String message;

	public static ProgressStatusDialog newInstance(int id, String title, String message, OnButtonClickListener listener)
	{
		Bundle bundle = newInstace(listener);
		ProgressStatusDialog dialog = new ProgressStatusDialog();

		bundle.putString("title", title);
		bundle.putString("message", message);
		bundle.putInt("id", id);
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * This factory stores no id, so onCreateDialog uses its fallback id of 1.
	 */
	public static ProgressStatusDialog newInstance(String title, String message, OnButtonClickListener listener)
	{		
		Bundle bundle = newInstace(listener);
		ProgressStatusDialog dialog = new ProgressStatusDialog();

		bundle.putString("title", title);
		bundle.putString("message", message);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle bundle = this.getArguments();
		String title = bundle.getString("title");
		// Only a null field falls back to the argument. If the field was set to "Saving" before
		// creation, "Saving" is shown whatever the bundle holds.
		message = message == null ? bundle.getString("message") : message;

		// Without a stored "id" key the default 1 is used, as with the factory that takes no id.
		int id = bundle.getInt("id", 1);
		android.app.ProgressDialog progressDialog = new android.app.ProgressDialog(this.getActivity());
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.dialogOnBtnClickListener(id, ProgressStatusDialog.this, DialogInterface.BUTTON_NEUTRAL);
				}
			}
		});
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Activity activity = ProgressStatusDialog.this.getActivity();
				if (activity != null && !activity.getClass().equals(HomeActivity.class))
					activity.finish();
			}
		});

		return progressDialog;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		Dialog dialog = this.getDialog();
		// These run in onStart, after onCreateDialog, so the cancel handler set here is the one
		// attached to the dialog at that point.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
        	@Override
        	public void onCancel(DialogInterface dialog)
        	{
        		Activity activity = ProgressStatusDialog.this.getActivity();
        		// The class must match exactly, and a detached fragment returns null, so then
        		// nothing is closed.
        		if (activity != null && !activity.getClass().equals(HomeActivity.class))
        			activity.finish();
        	}
		});
	}
}
