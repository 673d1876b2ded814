/*
 * Shows a single-choice list of unit names. newInstance packs the dialog id, the labels and the
 * preselected index into the arguments together with the listener through BaseDialog, and
 * onCreateDialog rebuilds the list from them. Each tap reports the dialog id and the tapped index
 * to the listener when one is present; the dialog has no buttons, and nothing here dismisses it.
 */
package eu.melrito.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cz.solledor.nil.dialog.BaseDialog;

public class CenterUnitDialog extends BaseDialog {

    public static CenterUnitDialog newInstance(final int dialogId, CharSequence[] units, int selectedIndex, OnButtonClickListener listener) {
        Bundle bundle = BaseDialog.newInstace(listener);
        bundle.putInt("id", dialogId);
        bundle.putCharSequenceArray("list", units);
        // The index into units (-1 for none).
        bundle.putInt("item", selectedIndex);

        CenterUnitDialog fragment = new CenterUnitDialog();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        final int dialogId = bundle.getInt("id");
        final CharSequence[] charSequenceItems = bundle.getCharSequenceArray("list");
        int selectedItem = bundle.getInt("item");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(charSequenceItems, selectedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // which is the position in units, so tapping the third label passes 2.
                    listener.dialogOnBtnClickListener(dialogId, CenterUnitDialog.this, which);
                }
            }
        });

        return builder.create();
    }

}
