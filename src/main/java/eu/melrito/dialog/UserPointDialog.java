/*
 * Edits a user point in a dialog. The point travels in the arguments as a Parcelable, and
 * onCreateView fills two spinners and the text fields from it. The save and cancel buttons both
 * report to the listener under dialog id 28, with the positive or negative button value. Errors
 * arrive as a JSON array of strings through setError, which keeps the array in jsonError and shows
 * it in the errors box. onSaveInstanceState stores that array and onCreate restores it, so
 * onCreateView can show the same errors again after the fragment is recreated.
 */
package eu.melrito.dialog;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solledor.nil.dialog.BaseDialog;
import cz.solledor.nil.util.SerializableJSONArray;

import eu.melrito.model.UserPoint;
import eu.melrito.model.UserPointValue;
import eu.melrito.widget.UserPointValueAdapter;

import java.util.ArrayList;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

public class UserPointDialog extends BaseDialog {

    /**
     * Kept so setError can reach the errors box. setError dereferences this field and errors, so
     * it needs onCreateView to have run first.
     */
    public View rootView;
    public TextView errors;
    public JSONArray jsonError;

    public static UserPointDialog newInstance(UserPoint userPoint, OnButtonClickListener listener) {
        Bundle args = BaseDialog.newInstace(listener);
        args.putParcelable("user_point", userPoint);

        UserPointDialog frag = new UserPointDialog();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Returns the position of the entry whose id matches the point's poi id as a string. With no
     * match it returns 0, the first entry.
     */
    public final int getSelectedIndex(UserPoint userPoint) {
        int index = 0;
        for (UserPointValue poi : userPoint.getPoiList()) {
            if (poi.getId().equals(String.valueOf(userPoint.getPoiId())))
                return index;
            index++;
        }
        return 0;
    }

    /**
     * Builds the three show modes in a fixed order, so each entry's position equals its id:
     * position 0 holds id "0", and position 2 holds id "2".
     */
    public final ArrayList getShowTypes() {
        ArrayList<UserPointValue> list = new ArrayList<UserPointValue>();
        list.add(new UserPointValue("0", getResources().getString(R.string.dialog_user_point_show_mode_never)));
        list.add(new UserPointValue("1", getResources().getString(R.string.dialog_user_point_show_mode_normal)));
        list.add(new UserPointValue("2", getResources().getString(R.string.dialog_user_point_show_mode_ever)));

        return list;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.myCoolDialog);

        // After recreation the saved errors come back wrapped in SerializableJSONArray and are
        // unwrapped into jsonError.
        if(savedInstanceState != null) {
            SerializableJSONArray savedErrors = (SerializableJSONArray) savedInstanceState.getSerializable("jsonError");
            if(savedErrors != null)
                jsonError = savedErrors.getJSONArray();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_user_point, container, false);

        UserPoint userPoint = getArguments().getParcelable("user_point");

        UserPointValueAdapter poiAdapter = new UserPointValueAdapter(getContext(), userPoint.getPoiList());
        Spinner poi = (Spinner) rootView.findViewById(R.id.dialog_user_point_poi);
        poi.setAdapter(poiAdapter);
        poi.setSelection(getSelectedIndex(userPoint));

        Spinner showModes = (Spinner) rootView.findViewById(R.id.dialog_user_point_show);
        showModes.setAdapter(new UserPointValueAdapter(getContext(), getShowTypes()));
        // The show mode is used directly as a position in the getShowTypes list, so a mode of 2
        // selects the third entry, whose id is "2".
        showModes.setSelection(userPoint.getShowMode());


        ((EditText) rootView.findViewById(R.id.dialog_user_point_name)).setText(userPoint.getName());
        ((EditText) rootView.findViewById(R.id.dialog_user_point_description)).setText(userPoint.getDescription());
        ((EditText) rootView.findViewById(R.id.dialog_user_point_city)).setText(userPoint.getCity());
        ((EditText) rootView.findViewById(R.id.dialog_user_point_street)).setText(userPoint.getStreet());
        ((EditText) rootView.findViewById(R.id.dialog_user_point_address_number)).setText(userPoint.getStreetNumber());
        ((EditText) rootView.findViewById(R.id.dialog_user_point_zip)).setText(userPoint.getZip());
        ((EditText) rootView.findViewById(R.id.dialog_user_point_radius)).setText(String.valueOf(userPoint.getRadius()));


        rootView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses or validates here. The listener gets this dialog and
                // the button value and decides what happens next.
                if(listener != null)
                    listener.dialogOnBtnClickListener(28, UserPointDialog.this, AlertDialog.BUTTON_POSITIVE);
            }
        });

        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.dialogOnBtnClickListener(28, UserPointDialog.this, AlertDialog.BUTTON_NEGATIVE);
            }
        });

        getDialog().setTitle(R.string.dialog_title_user_point);

        errors = (TextView) rootView.findViewById(R.id.errors);
        // Errors restored in onCreate are shown again; with none, the box starts hidden.
        if(jsonError != null) setError(jsonError);
        else rootView.findViewById(R.id.errors_box).setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        try {
            // The array goes into the bundle through the SerializableJSONArray wrapper. If
            // wrapping throws, the stack trace is only logged and nothing is saved under the key.
            outState.putSerializable("jsonError", new SerializableJSONArray(jsonError));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.onSaveInstanceState(outState);
    }

    public void setError(JSONArray jsonError) {
        // Stores the array so onSaveInstanceState can keep it, then rebuilds the text from an
        // empty string.
        this.jsonError = jsonError;

        errors.setText("");
        rootView.findViewById(R.id.errors_box).setVisibility(View.VISIBLE);
        // Entries are separated by a blank line and the last one gets no trailing newline, so
        // ["A", "B"] becomes "A\n\nB". An entry that cannot be read as a string is logged and
        // skipped.
        for (int i = 0; i < jsonError.length(); i++) {
            try {
                if (i == jsonError.length() - 1)
                    errors.append(jsonError.getString(i));
                else {
                    errors.append(jsonError.getString(i) + "\n");
                    errors.append("\n");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
