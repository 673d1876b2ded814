/*
 * Wraps a FixedDatePickerDialog in a BaseDialog fragment. newInstance stores the dialog id and the
 * starting year, month and day in the arguments along with the listener, and onCreateDialog reads
 * them back to open the picker. The chosen date is reported with the dialog id through
 * dialogOnDateSetListener when a listener is present.
 */
package eu.melrito.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import cz.solledor.nil.dialog.BaseDialog;
import cz.solledor.nil.dialog.FixedDatePickerDialog;

public class DatePickerDialog extends BaseDialog {

    public static DatePickerDialog newInstance(final int dialogId, int year, int month, int day, OnButtonClickListener listener) {
        Bundle bundle = BaseDialog.newInstace(listener);
        bundle.putInt("id", dialogId);
        bundle.putInt("year", year);
        bundle.putInt("month", month);
        bundle.putInt("day", day);

        DatePickerDialog fragment = new DatePickerDialog();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        final int dialogId = bundle.getInt("id");
        int year = bundle.getInt("year");
        int month = bundle.getInt("month");
        int day = bundle.getInt("day");

        // Month values are passed through unchanged, so callers give and receive the picker's
        // zero-based month, where January is 0.
        return new FixedDatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (listener != null) {
                    listener.dialogOnDateSetListener(dialogId, DatePickerDialog.this, year, monthOfYear, dayOfMonth);
                }
            }
        }, year, month, day);
    }

}
