/*
 * Builds a plain alert dialog with one OK button, filled from the fragment arguments. Both
 * factories store an id and a message in the bundle from newInstace(listener); one also stores a
 * title. onCreateDialog reads them back, and pressing OK passes the id and the pressed button to
 * the listener.
 */
package eu.melrito.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cz.solledor.nil.dialog.BaseDialog;

import nv.logistic.R;

public class InfoDialog extends BaseDialog
{
	public static InfoDialog newInstance(int id, String message, OnButtonClickListener listener)
	{
		Bundle bundle = newInstace(listener);
		bundle.putInt("id", id);
		bundle.putString("message", message);
		InfoDialog dialog = new InfoDialog();
		dialog.setArguments(bundle);
		return dialog;
	}
	
	public static InfoDialog newInstance(int id, String title, String message, OnButtonClickListener listener)
	{
		Bundle bundle = newInstace(listener);
		bundle.putInt("id", id);
		bundle.putString("title", title);
		bundle.putString("message", message);
		InfoDialog dialog = new InfoDialog();
		dialog.setArguments(bundle);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Bundle bundle = this.getArguments();
		final int id = bundle.getInt("id");
		final String title = bundle.getString("title");
		final String message = bundle.getString("message");
		
		AlertDialog dialog = new AlertDialog.Builder(this.getActivity()).create();
		// The button is neutral, so the listener receives DialogInterface.BUTTON_NEUTRAL as which,
		// together with the id stored by the factory.
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.getString(R.string.btn_ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (InfoDialog.this.listener != null)
					InfoDialog.this.listener.dialogOnBtnClickListener(id, InfoDialog.this, which);
			}
		});
		
		// The factory without a title never stores one, so getString returns null and the dialog
		// shows no title area text.
		if (title != null)
		{
			dialog.setTitle(title);
		}
		if (message != null)
		{
			dialog.setMessage(message);
		}

		return dialog;
	}
}
