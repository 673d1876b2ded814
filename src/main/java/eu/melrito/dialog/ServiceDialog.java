/*
 * Shows a form for entering an odometer value, prefilled with a distance string passed in the
 * arguments. newInstance stores that string and the listener in the argument bundle, and
 * onCreateView reads the string back into the text field. The enter button reports to the listener
 * only when the field is not empty.
 */
package eu.melrito.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cz.solledor.nil.dialog.BaseDialog;

import nv.logistic.R;

public class ServiceDialog extends BaseDialog {
    /**
     * Error box view, made visible when enter is pressed while the odometer field is empty.
     */
    public View error;
    /**
     * The listener receives this dialog, so it can read the entered value through this public
     * field.
     */
    public EditText editOdometer;

    public static ServiceDialog newInstance(String totalDistance, OnButtonClickListener listener) {
        Bundle args = BaseDialog.newInstace(listener);
        args.putString("totalDistance", totalDistance);

        ServiceDialog frag = new ServiceDialog();
        frag.setArguments(args);

        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.myCoolDialog);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instance is kept across configuration changes, which is why onDestroyView checks
        // getRetainInstance.
        setRetainInstance(true);

        Bundle bundle = getArguments();

        View v = inflater.inflate(R.layout.dialog_service, container);

        editOdometer = (EditText) v.findViewById(R.id.service_entered_odometer_value);
        Button enter = (Button) v.findViewById(R.id.service_enter_btn);
        Button cancel = (Button) v.findViewById(R.id.service_cancel_btn);

        String totalDistance = bundle.getString("totalDistance");
        editOdometer.setText(totalDistance);

        error = v.findViewById(R.id.errors_box);

        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows the error box. A non-empty one calls back with dialog
                // id 32 and BUTTON_POSITIVE and leaves the dialog open, so closing it is up to the
                // listener.
                if(editOdometer.getText() == null || editOdometer.getText().toString().isEmpty()) {
                    error.setVisibility(View.VISIBLE);
                } else {
                    if (listener != null)
                        listener.dialogOnBtnClickListener(32, ServiceDialog.this, Dialog.BUTTON_POSITIVE);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without any listener callback.
                dismiss();
            }
        });

        getDialog().setTitle(getString(R.string.activity_service));

        return v;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // While the instance is retained, the dismiss listener is cleared before the view goes
        // away, so tearing down the view does not deliver a dismiss callback through it.
        if (dialog != null && getRetainInstance()) dialog.setOnDismissListener(null);
        super.onDestroyView();
    }
}
