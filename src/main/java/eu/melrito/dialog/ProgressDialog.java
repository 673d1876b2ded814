/*
 * Shows a progress layout with no title, styled with myProgressDialog. onStart stops a touch
 * outside the dialog from cancelling it. A cancel, for example from the back key, closes the host
 * activity unless that activity is exactly HomeActivity.
 */
package eu.melrito.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import cz.solledor.nil.dialog.BaseDialog;

import eu.melrito.activity.HomeActivity;

import nv.logistic.R;

public class ProgressDialog extends BaseDialog
{
    public static ProgressDialog newInstance(OnButtonClickListener listener)
    {
		ProgressDialog dialog = new ProgressDialog();
		// This factory keeps the listener. The other factory passes a title to the String overload
		// of newInstace instead.
		Bundle bundle = newInstace(listener);
		dialog.setArguments(bundle);
		return dialog;
    }

	public static ProgressDialog newInstance(String title)
	{
		ProgressDialog dialog = new ProgressDialog();
		Bundle bundle = newInstace(title);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.myProgressDialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.dialog_progress, container, false);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
	    Dialog dialog = this.getDialog();
	    // onStart runs each time the fragment starts, after the dialog exists, so these settings
	    // are applied to the live dialog.
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
	    {
        	@Override
        	public void onCancel(DialogInterface dialog)
        	{
        		Activity activity = ProgressDialog.this.getActivity();
        		// The class must match exactly, so a subclass of HomeActivity would still be
        		// closed. activity is null once the fragment is detached, and then nothing
        		// happens.
        		if (activity != null && !activity.getClass().equals(HomeActivity.class))
        			activity.finish();
        	}
		});
	}
}
