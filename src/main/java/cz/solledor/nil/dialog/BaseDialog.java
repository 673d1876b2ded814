/*
 * Base class for dialog fragments that report button and date results to a listener. The
 * newInstace helpers build an argument bundle that may carry a listener tag. onAttach resolves the
 * listener as the fragment under that tag, or as the host activity when no tag is set, and
 * onDetach clears it. onStart lets touches outside the dialog cancel it.
 */
package cz.solledor.nil.dialog;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import cz.solledor.nil.BaseFragment;

public class BaseDialog extends DialogFragment {
	public OnButtonClickListener listener;
	public String listenerFragTag;

	public static Bundle newInstace(OnButtonClickListener listener) {
		Bundle data = new Bundle();
		// Only a fragment listener is stored, by class name, so it is found only if it was added
		// under that name as its tag.
		if (BaseFragment.class.isInstance(listener)) {
			data.putString("listenerTag", listener.getClass()
				.getName());
		}
		return data;
	}

	public static Bundle newInstace(String listenerTag) {
		Bundle data = new Bundle();
		if (listenerTag != null) {
			data.putString("listenerTag", listenerTag);
		}
		return data;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle bundle = getArguments();
		if (bundle != null) {
			listenerFragTag = bundle.getString("listenerTag");
		}
		// If no fragment has that tag, the listener is null; a non-null object that does not
		// implement the interface makes the cast throw.
		listener = (OnButtonClickListener) (listenerFragTag == null ? getActivity() : getFragmentManager().findFragmentByTag(listenerFragTag));
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();
		getDialog().setCanceledOnTouchOutside(true);
	}

	public interface OnButtonClickListener {
		public void dialogOnBtnClickListener(int requestCode, DialogFragment dialog, int which);

		public void dialogOnDateSetListener(int requestCode, DialogFragment dialog, int which, int month, int day);
	}
}
