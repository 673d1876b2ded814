/*
 * Asks for a yes or no answer and can also answer on its own. A five-second countdown rewrites the
 * message with the remaining seconds; when it runs out, it reports the positive button to the
 * listener and dismisses the dialog. onCreateDialog builds both the dialog and the timer, onResume
 * starts the timer only for dialog id 2, and onPause cancels it, so any other id behaves as a
 * plain confirmation.
 */
package eu.melrito.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;

import cz.solledor.nil.dialog.BaseDialog;

import nv.logistic.R;

public class ConfirmDialog extends BaseDialog {

	/**
	 * Created in onCreateDialog; both buttons and onPause cancel it, so no automatic answer
	 * follows a manual one or a paused screen.
	 */
	public CountDownTimer downTimer;
	/**
	 * Read from the arguments in onCreateDialog, which runs before onResume checks it to decide on
	 * the countdown.
	 */
	public int dialogId;

	public static ConfirmDialog newInstance(final int dialogId, String message, OnButtonClickListener listener) {
		Bundle bundle = BaseDialog.newInstace(listener);
		bundle.putInt("id", dialogId);
		bundle.putString("message", message);
		
		ConfirmDialog fragment = new ConfirmDialog();
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	public static ConfirmDialog newInstance(int dialogId, String title, String message, OnButtonClickListener listener) {
		Bundle bundle = BaseDialog.newInstace(listener);
		bundle.putInt("id", dialogId);
		bundle.putString("title", title);
		bundle.putString("message", message);
		
		ConfirmDialog fragment = new ConfirmDialog();
		fragment.setArguments(bundle);
		
		return fragment;
	}

    /**
     * This overload passes the tag of the listening fragment instead of a listener object.
     */
    public static ConfirmDialog newInstance(final int dialogId, String title, String message, String listenerTag) {
        Bundle bundle = BaseDialog.newInstace(listenerTag);
        bundle.putInt("id", dialogId);
        bundle.putString("title", title);
        bundle.putString("message", message);

        ConfirmDialog fragment = new ConfirmDialog();
        fragment.setArguments(bundle);

        return fragment;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		dialogId = bundle.getInt("id");
		String title = bundle.getString("title");
		final String message = bundle.getString("message");
		
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		// Runs five seconds with one-second ticks; the shown count is truncated by integer
		// division, so 4987 ms remaining displays 4.
		downTimer = new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {
            	alertDialog.setMessage(message + "\n" + getString(R.string.again_in) + " " + String.valueOf(millisUntilFinished / 1000).concat(getString(R.string.second)));
            }

            public void onFinish() {
            	// Shows zero, then reports BUTTON_POSITIVE exactly as a yes tap would; dismiss()
            	// is needed because no button was pressed, whereas a button tap lets the
            	// AlertDialog close itself.
            	alertDialog.setMessage(message + "\n" + getString(R.string.again_in) + " " + String.valueOf(0).concat(getString(R.string.second)));
            	if (listener != null) {
					listener.dialogOnBtnClickListener(dialogId, ConfirmDialog.this, AlertDialog.BUTTON_POSITIVE);
				}
                dismiss();
            }
         };
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// Cancelling first prevents a pending onFinish from reporting a second, positive
		    	// answer.
		    	downTimer.cancel();
				if (listener != null) {
					listener.dialogOnBtnClickListener(dialogId, ConfirmDialog.this, AlertDialog.BUTTON_POSITIVE);
				}
		    }
		});

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	downTimer.cancel();
				if (listener != null) {
					listener.dialogOnBtnClickListener(dialogId, ConfirmDialog.this, AlertDialog.BUTTON_NEGATIVE);
				}
		    }
		});

		// Title and message are optional; the newInstance overload without a title leaves it
		// unset, so no title is shown.
		if (title != null) {
			alertDialog.setTitle(title);
		}
		if (message != null) {
			alertDialog.setMessage(message);
		}

		return alertDialog;
	}

    @Override
    public void onPause() {
        if (downTimer != null) {
            downTimer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // start() runs the countdown from the full five seconds again, because onPause cancelled
        // it.
        if (downTimer != null && dialogId == 2) {
            downTimer.start();
        }
    }
}
