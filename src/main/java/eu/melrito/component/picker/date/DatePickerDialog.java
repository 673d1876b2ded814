/*
 * Wraps the platform date picker in a support DialogFragment. getInstance stores a millisecond
 * timestamp in the arguments, and onCreateDialog splits it into year, month and day in the default
 * time zone. The picked date is forwarded to an OnDateSetListener, which must be set through
 * setOnDateSetListener before the user picks, because onDateSet calls it without a null check.
 */
package eu.melrito.component.picker.date;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {
    public OnDateSetListener dateSetListener;

    public static DatePickerDialog getInstance(long date) {
        DatePickerDialog dialog = new DatePickerDialog();
        Bundle args = new Bundle();
        args.putLong("bundleDate", date);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        long date = bundle.getLong("bundleDate");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), the same as the platform picker expects, so
        // the value is passed on without adjustment.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new android.app.DatePickerDialog(getActivity(), this, year, month, day);
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        dateSetListener.onDateSet(year, month, day);
    }

    public void setOnDateSetListener(OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }
}
