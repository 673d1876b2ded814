/*
 * Shows the given entries as a single-choice list, with one row marked at start. Each tap passes
 * the stored id and the tapped row's index to the listener.
 */
package eu.melrito.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cz.solledor.nil.dialog.BaseDialog;

public class ListDialog extends BaseDialog
{
	public static ListDialog newInstance(int id, CharSequence[] list, int checkedItem, OnButtonClickListener listener)
	{
		Bundle bundle = newInstace(listener);
		bundle.putInt("id", id);
		bundle.putCharSequenceArray("list", list);
		bundle.putInt("checkedItem", checkedItem);
		ListDialog dialog = new ListDialog();
		dialog.setArguments(bundle);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Bundle bundle = this.getArguments();
		final int id = bundle.getInt("id");
		final CharSequence[] list = bundle.getCharSequenceArray("list");
		// checkedItem is the zero-based row shown as selected. The platform treats -1 as no
		// selection.
		final int checkedItem = bundle.getInt("checkedItem");
		
		return new AlertDialog.Builder(this.getActivity())
		.setSingleChoiceItems(list, checkedItem, new DialogInterface.OnClickListener()
		{
			@Override
            public void onClick(DialogInterface dialog, int which)
			{
				// which is the tapped row's index, for example 2 for the third entry. Nothing here
				// closes the dialog after the tap.
				if (ListDialog.this.listener != null)
					ListDialog.this.listener.dialogOnBtnClickListener(id, ListDialog.this, which);
            } 
		})
		.create();
	}
}
