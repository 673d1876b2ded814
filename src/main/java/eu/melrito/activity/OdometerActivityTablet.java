/*
 * Tablet version of the odometer screen, shown as a dialog. It fills in its own title view and
 * closes from a close button, with no exit animation.
 */
package eu.melrito.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

public class OdometerActivityTablet extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The enter animation is set before super.onCreate, so it is in place before the base
        // activity does its setup.
        overridePendingTransition(R.anim.animation_enter_dialog, 0);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_odometer_tablet);

        setIsDialog(true);

        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(getString(R.string.activity_odometer));

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                // Passing zero for both animations after finish turns off the closing transition.
                overridePendingTransition(0, 0);
            }
        });
    }
}
