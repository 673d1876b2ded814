/*
 * Presents unit settings as a dialog-styled activity: it requests the dialog enter animation, lets
 * the base activity initialise, inflates the tablet layout, then fills the title view and makes
 * the close button finish the activity without an exit animation.
 */
package eu.melrito.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

public class UnitSettingsActivityTablet extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.animation_enter_dialog, 0);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unit_info_tablet);

        // mark activity as a Dialog
        setIsDialog(true);

        // set title
        TextView title = (TextView) findViewById(R.id.title);
        // The inflated layout must contain views with the ids title and close_button, otherwise
        // these lookups return null and the calls on them throw.
        title.setText(getString(R.string.unit_setting));

        // set click listener on close button
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                // disable default finish activity animation
                overridePendingTransition(0, 0);
            }
        });
    }
}
