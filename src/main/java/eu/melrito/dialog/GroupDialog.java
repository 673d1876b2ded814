/*
 * Lists groups through a GroupPreferenceAdapter in a single-choice dialog with a neutral "more"
 * button and a negative button labelled OK. newInstance stores the dialog id and the groups as a
 * parcelable list. Tapping a row is not reported; only the two buttons notify the listener, with
 * the dialog id and BUTTON_NEUTRAL or BUTTON_NEGATIVE.
 */
package eu.melrito.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cz.solledor.nil.dialog.BaseDialog;

import eu.melrito.widget.GroupPreferenceAdapter;

import java.util.ArrayList;

import nv.logistic.R;

public class GroupDialog extends BaseDialog {
    public static GroupDialog newInstance(final int dialogId, ArrayList groups, OnButtonClickListener listener) {
        Bundle bundle = BaseDialog.newInstace(listener);
        bundle.putInt("id", dialogId);
        // The raw list must hold Parcelable items, as putParcelableArrayList requires.
        bundle.putParcelableArrayList("list", groups);

        GroupDialog fragment = new GroupDialog();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        final int dialogId = bundle.getInt("id");
        ArrayList groups = bundle.getParcelableArrayList("list");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Row 0 is passed as the checked item, and the null listener means row taps trigger no
        // callback.
        builder.setSingleChoiceItems(new GroupPreferenceAdapter(getActivity(), groups), 0, null);
        builder.setNeutralButton(R.string.menu_more, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.dialogOnBtnClickListener(dialogId, GroupDialog.this, AlertDialog.BUTTON_NEUTRAL);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.dialogOnBtnClickListener(dialogId, GroupDialog.this, AlertDialog.BUTTON_NEGATIVE);
                }
            }
        });

        return builder.create();
    }
}
