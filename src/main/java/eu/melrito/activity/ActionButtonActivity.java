package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

/**
 * Screen with the action buttons of the actual unit; the list comes entirely from the layout.
 */
public class ActionButtonActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BaseFragmentActivity wraps this layout in the navigation drawer, since this is not a
        // dialog screen.
        setContentView(R.layout.activity_action_button);

        setTitle(R.string.option_action_buttons);
    }
}
