/*
 * A date picker dialog whose listener is called only from the positive button. The base dialog
 * gets a null listener; the positive button is routed to this class's onClick, and the negative
 * button has no handler, so it only closes the dialog.
 */
package cz.solledor.nil.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

public class FixedDatePickerDialog extends DatePickerDialog {
	public OnDateSetListener callback;

	public FixedDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		super(context, null, year, monthOfYear, dayOfMonth);
		initializePicker(listener);
	}

	public final void initializePicker(OnDateSetListener listener) {
		callback = listener;

		setButton(BUTTON_POSITIVE, getContext().getText(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			DatePicker picker = getDatePicker();
			// Clearing focus commits a value still being edited in a picker field before year,
			// month and day are read.
			picker.clearFocus();

			callback.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
