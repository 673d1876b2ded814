/*
 * Dialog with one map_area check box, set from the stored "map.area" flag, and cancel and save
 * buttons. Neither button stores the flag or dismisses the dialog: each only forwards id 29 with
 * BUTTON_NEGATIVE or BUTTON_POSITIVE to the listener given to newInstance, which is left to read
 * the box, store it and close.
 */
package eu.melrito.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import cz.solledor.nil.dialog.BaseDialog;
import cz.solledor.nil.util.Configuration;

import nv.logistic.R;

/**
 * Settings dialog for the trip map with the "show areas" option. The owner reads the map_area
 * check box from the dialog when save is reported under id 29.
 */
public class MapDialog extends BaseDialog
{
    public static MapDialog newInstance(OnButtonClickListener listener)
    {
        MapDialog dialog = new MapDialog();
        // The listener is handed over only through the arguments that newInstace builds.
        dialog.setArguments(newInstace(listener));
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title bar; theme 0 keeps the default dialog theme.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.dialog_map, container, false);

        ((CheckBox) rootView.findViewById(R.id.map_area)).setChecked(Configuration.getBoolean(getActivity(), "map.area", false));

        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With a null listener the button does nothing, not even close the dialog.
                if (MapDialog.this.listener != null)
                    MapDialog.this.listener.dialogOnBtnClickListener(29, MapDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        rootView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (MapDialog.this.listener != null)
                    MapDialog.this.listener.dialogOnBtnClickListener(29, MapDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });

        return rootView;
    }
}
