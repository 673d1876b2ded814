/*
 * Wraps the platform time picker in a support DialogFragment. getInstance stores a millisecond
 * timestamp under its own argument key, and onCreateDialog extracts the hour and minute in the
 * default time zone. The picked time goes to an OnTimeSetListener, which must be set beforehand
 * because onTimeSet calls it unchecked.
 */
package eu.melrito.component.picker.time;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Locale;

public class TimePickerDialog extends DialogFragment implements android.app.TimePickerDialog.OnTimeSetListener {
    public OnTimeSetListener timeSetListener;

    public static TimePickerDialog getInstance(long date) {
        TimePickerDialog dialog = new TimePickerDialog();
        Bundle args = new Bundle();
        args.putLong("dateBundle", date);
        dialog.setArguments(args);
        return dialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        long date = bundle.getLong("dateBundle");
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // The final true selects 24-hour mode, so hours run from 0 to 23, matching the HOUR_OF_DAY
        // value read above.
        return new android.app.TimePickerDialog(getActivity(), this, hour, minute, true);
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        timeSetListener.onTimeSet(hourOfDay, minute);
    }

    public void setOnTimeSetListener(OnTimeSetListener timeSetListener) {
        this.timeSetListener = timeSetListener;
    }
}
