/*
 * Runs the sign-in screen: username and password fields, a server picker shown only when the build
 * lists more than one server, and a demo button shown only when a demo nick is configured. Every
 * sign-in path stores a server address in AppState and then calls signIn, which runs a LoginTask
 * on the thread pool executor. The task shows a progress dialog, calls LogIn.login off the main
 * thread, then dismisses dialogs and passes the status array to onTaskCompleted, where
 * completeAction turns it into an InfoDialog or an activity start. If the stored logged-in flag is
 * set when the view is built, sign-in starts at once with the stored credentials.
 */
package eu.melrito.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cz.solledor.nil.BaseFragment;
import cz.solledor.nil.util.Configuration;

import eu.melrito.BuildConfig;
import eu.melrito.activity.ConditionActivity;
import eu.melrito.activity.HomeActivity;
import eu.melrito.activity.PreferencesAuthActivity;
import eu.melrito.dialog.InfoDialog;
import eu.melrito.dialog.ProgressStatusDialog;
import eu.melrito.util.AppState;
import eu.melrito.util.LogIn;

import java.util.ArrayList;

import nv.logistic.R;

public class AuthFragment extends BaseFragment {
    /**
     * Input fields for the nick and password; getUsername and getPassword read them, and
     * saveAllPreferences stores their current text.
     */
    public TextView userNick, userPass;
    /**
     * Set by LoginTask in the background; completeAction reads its condition when status 8 is
     * returned.
     */
    public LogIn login = null;
    public LoginTask task;
    /**
     * True while the progress dialog from onPreExecute is up, so a second task started meanwhile
     * does not show another one.
     */
    public boolean shownDialog = false;
    public Spinner serverSpinner;
    /**
     * Server addresses in the same order as the spinner labels, so a spinner position indexes
     * straight into this list.
     */
    public final ArrayList servers = new ArrayList();

    /**
     * Enables the options menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the settings item never appears.
        setHasOptionsMenu(true);
    }


    /**
     * Set up options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.auth, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Init manual authentication
     *
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth, container, false);
        ((TextView) view.findViewById(R.id.version)).setText("v31.07.24");
        userNick = (TextView) view.findViewById(R.id.user);
        userPass = (TextView) view.findViewById(R.id.pass);
        serverSpinner = (Spinner) view.findViewById(R.id.serverSpinner);
        // The stored address decides which spinner entry starts selected.
        String savedServer = AppState.getServerAddress();

        ArrayList serversList = new ArrayList();
        int index = 0;
        int spinnerIndex = 0;
        // each entry is "label;address"
        for (String entry : BuildConfig.SERVERS) {
            // Each entry must contain a ';' or params[1] throws; the part before it is the label
            // and the part after it is the address.
            String[] params = entry.split(";");
            servers.add(params[1]);
            // The match ignores case and the last matching entry wins; with no match the selection
            // stays at 0. Example: entries "X;x" and "Y;y" with a saved "Y" give spinnerIndex 1.
            if (params[1].equalsIgnoreCase(savedServer)) {
                spinnerIndex = index;
            }
            serversList.add(params[0]);
            index++;
        }

        ArrayAdapter<String> serversAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, serversList);
        serversAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        serverSpinner.setAdapter(serversAdapter);
        serverSpinner.setSelection(spinnerIndex);
        // With one server the spinner is hidden but still holds position 0, so getServer still
        // returns that single address.
        if (BuildConfig.SERVERS.length > 1) {
            view.findViewById(R.id.labelserver).setVisibility(View.VISIBLE);
            serverSpinner.setVisibility(View.VISIBLE);
        } else {
            serverSpinner.setVisibility(View.GONE);
            view.findViewById(R.id.labelserver).setVisibility(View.GONE);
        }

        View demoBtn = view.findViewById(R.id.demo);
        // The string "none" is the value that hides the demo button.
        if (!eu.melrito.util.Configuration.getDemoNick(getActivity()).equals("none")) {
            demoBtn.setVisibility(View.VISIBLE);
            demoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The demo flag makes saveAllPreferences skip storing credentials, so the demo
                    // account is never kept for automatic sign-in.
                    Configuration.set(v.getContext(), "login.is_demo", Boolean.TRUE);
                    // Demo sign-in keeps the selected server only when it equals one specific
                    // host; for any other selection it uses the first listed server.
                    AppState.setServerAddresse(getServer().equals("apps.east-region.example") ? getServer() : (String) servers.get(0));
                    // Clears the logged-in flag, so completeAction will call saveAllPreferences
                    // after this sign-in.
                    Configuration.set(v.getContext(), "login.userislogged", Boolean.FALSE);
                    signIn(eu.melrito.util.Configuration.getDemoNick(getActivity()),
                            eu.melrito.util.Configuration.getDemoPass(getActivity()));
                }
            });
        } else {
            demoBtn.setVisibility(View.GONE);
        }
        view.findViewById(R.id.btnlogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the demo flag lets a successful manual sign-in store the typed
                // credentials.
                Configuration.set(getActivity(), "login.is_demo", Boolean.FALSE);
                AppState.setServerAddresse(getServer());
                signIn(getUsername(), getPassword());
            }
        });

        String savedNick = Configuration.getString(getActivity(), "login.usernick", "");
        userNick.setText(savedNick);
        // Automatic sign-in uses the stored nick and password but keeps whatever server AppState
        // already holds, because the buttons' setServerAddresse calls are skipped.
        if (Configuration.getBoolean(getActivity(), "login.userislogged", Boolean.FALSE)) {
            signIn(savedNick, Configuration.getString(getActivity(), "login.userpass", ""));
        }

        return view;
    }

    public final String getServer() {
        // Works because servers and the spinner labels are filled in the same loop; the position
        // is -1 only if the adapter is empty, and then this throws.
        return (String) servers.get(serverSpinner.getSelectedItemPosition());
    }

    /**
     * Get and return username
     *
     * @return String
     */
    public final String getUsername() {
        return userNick.getText().toString();
    }

    /**
     * Get and return password
     *
     * @return String
     */
    public final String getPassword() {
        return userPass.getText().toString();
    }

    /**
     * Manager item in options menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.setting) {
            Intent intent = new Intent(getActivity(), PreferencesAuthActivity.class);
            AppState.startActivity(this, intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * @see BaseFragment#dialogOnBtnClickListener(int, androidx.fragment.app.DialogFragment, int)
     */
    @Override
    public void dialogOnBtnClickListener(int dialogId, DialogFragment fragment, int id) {
        switch (dialogId) {
            // Status 6 shows this dialog; its button closes the whole activity.
            case 4: // protocol version dialog
                fragment.dismiss();
                getActivity().finish();
                break;
            // Status 5 shows this dialog; its button goes on to HomeActivity, clearing activities
            // above it.
            case 3: // new version available dialog
                fragment.dismiss();
                final Intent intent = new Intent(getActivity(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AppState.startActivity(getActivity(), intent);
                break;
            case 5:
            case 6:
            case 7:
            case 20:
                fragment.dismiss();
                break;
        }
    }

    public final void onTaskCompleted(int[] status) {
        // The task reference is dropped only when this task's progress dialog was shown; resetting
        // the flag lets the next sign-in show a fresh progress dialog.
        if (shownDialog) {
            task = null;
        }
        shownDialog = false;
        completeAction(status);
    }

    /**
     * Handle on a status and progress status response
     * before dismis.
     *
     * @param status The response status
     */
    public final void completeAction(final int[] status) {
        InfoDialog dialog = null;
        String tag = null;
        // status[0] picks the outcome. For the two error cases status[1] is appended to the title
        // when non-zero; {3, 500} gives the server error title followed by " 500", and {3, 0}
        // leaves a trailing space. Any code not listed is reported as a connection error.
        switch (status[0]) {
            case 2: // sign-in failed
                dialog = InfoDialog.newInstance(5,
                        getString(R.string.status_sign_in_title),
                        getString(R.string.status_sign_in_text), this);
                // Each dialog tag is its id as text, and every id used here appears in
                // dismissAllPosibleDialogs.
                tag = String.valueOf(5);
                break;
            case 3: // server error
                dialog = InfoDialog.newInstance(6,
                        getString(R.string.status_server_error_title) + " "
                                + ((status[1] != 0) ? status[1] : ""),
                        getString(R.string.status_server_error_text), this);
                tag = String.valueOf(6);
                break;
            case 10: // maintenance
                dialog = InfoDialog.newInstance(46,
                        getString(R.string.status_maintenance_title),
                        getString(R.string.status_maintenance_text), this);
                tag = String.valueOf(46);
                break;
            case 9: // dodger
                dialog = InfoDialog.newInstance(47,
                        getString(R.string.status_dodger_title),
                        getString(R.string.status_dodger_text), this);
                tag = String.valueOf(47);
                break;
            case 6: // protocol version not supported
                dialog = InfoDialog.newInstance(4,
                        getString(R.string.new_version_protocol), this);
                tag = String.valueOf(4);
                break;
            case 5: // newer app version available
                // Credentials are saved for statuses 5, 1 and 8 only when the logged-in flag is
                // not already set, so an automatic sign-in does not rewrite them.
                if (!Configuration.getBoolean(getActivity(), "login.userislogged", Boolean.FALSE)) {
                    saveAllPreferences(getActivity());
                }
                dialog = InfoDialog.newInstance(3,
                        getString(R.string.new_version_available), this);
                tag = String.valueOf(3);
                break;
            case 1: // logged in
                if (!Configuration.getBoolean(getActivity(), "login.userislogged", Boolean.FALSE)) {
                    saveAllPreferences(getActivity());
                }
                final Intent intent = new Intent(getActivity(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AppState.startActivity(this, intent);
                break;
            case 8: // conditions must be accepted
                if (!Configuration.getBoolean(getActivity(), "login.userislogged", Boolean.FALSE)) {
                    saveAllPreferences(getActivity());
                }
                final Intent conditionIntent = new Intent(getActivity(), ConditionActivity.class);
                // Relies on login having been set by LoginTask before this status arrived.
                conditionIntent.putExtra("condition", login.getCondition());
                AppState.startActivity(this, conditionIntent);
                break;
            default: // connection error
                dialog = InfoDialog.newInstance(7,
                        getString(R.string.status_connection_error_title) + " "
                                + ((status[1] != 0) ? status[1] : ""),
                        getString(R.string.status_connection_error_text), this);
                tag = String.valueOf(7);
                break;
        }

        if (dialog != null) {
            dialog.show(getFragmentManager(), tag);
        }
    }

    /**
     * Executing the authentication process.
     *
     * @param username username of the application
     * @param pass     password of the application
     */
    public final void signIn(String username, String pass) {
        // Each call makes a new task and replaces the previous reference; an earlier task still
        // running keeps running.
        task = new LoginTask(this, username, pass);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Save user login and password to the default preferences, unless in demo mode.
     */
    public final void saveAllPreferences(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        // In demo mode the editor gets no changes, so the stored logged-in flag and credentials
        // stay as they were.
        if (!Configuration.getBoolean(getActivity(), "login.is_demo", Boolean.FALSE)) {
            edit.putBoolean("login.userislogged", true);
            edit.putString("login.usernick", getUsername());
            edit.putString("login.userpass", getPassword());
        }
        // apply writes the changes asynchronously, without blocking the UI thread.
        edit.apply();
    }

    /**
     * Dismis all possible dialogs
     */
    public final void dismissAllPosibleDialogs() {
        // Covers every dialog id this fragment shows: the InfoDialog ids from completeAction and
        // the progress dialog id 20.
        myDismissDialog(3);
        myDismissDialog(4);
        myDismissDialog(5);
        myDismissDialog(6);
        myDismissDialog(7);
        myDismissDialog(20);
        myDismissDialog(46);
        myDismissDialog(47);
    }

    /**
     * Task for manage log in services.
     */
    public class LoginTask extends AsyncTask<Void, Void, Boolean> {
        public final String username, password;
        public final AuthFragment fragment;
        /**
         * Stays null if the fragment has no activity when doInBackground runs.
         */
        public int[] status;

        public LoginTask(AuthFragment fragment, String username, String password) {
            this.fragment = fragment;
            this.username = username;
            this.password = password;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // The activity is needed to create LogIn; when the fragment is detached, no request is
            // made.
            if (getActivity() != null) {
                fragment.login = LogIn.create(getActivity());
                if (login != null) {
                    status = fragment.login.login(username, password);
                }
            }
            // The Boolean result is unused; the outcome travels only in status.
            return true;
        }

        @Override
        public void onPreExecute() {
            // Uses the fragment's flag, so only the first of overlapping sign-ins shows the
            // dialog.
            if (!fragment.shownDialog) {
                ProgressStatusDialog.newInstance(20,
                        AuthFragment.this.getString(R.string.progress_logging_label),
                        AuthFragment.this.getString(R.string.progress), null).show(AuthFragment.this.getFragmentManager(),
                        String.valueOf(20));

                fragment.shownDialog = true;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            notifyActivityTaskCompleted();
        }

        /**
         * Notifies the fragment that this task has been completed.
         */
        public final void notifyActivityTaskCompleted() {
            // When the fragment is no longer attached, dialogs are left alone and the status is
            // not handled.
            if (getActivity() != null) {
                // Dialogs close before onTaskCompleted, so any InfoDialog it opens is not closed
                // straight away.
                dismissAllPosibleDialogs();
                fragment.onTaskCompleted(status);
            }
        }
    }

}
