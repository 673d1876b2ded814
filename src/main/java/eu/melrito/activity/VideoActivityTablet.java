package eu.melrito.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

/**
 * Presents the video screen as a dialog-styled activity: the dialog enter animation is requested,
 * the base activity is initialised and flagged as a dialog before the tablet layout is inflated,
 * then the title view is filled and the close button finishes the activity with no exit animation.
 */
public class VideoActivityTablet extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.animation_enter_dialog, 0);

        super.onCreate(savedInstanceState);

        // mark activity as a Dialog
        setIsDialog(true);

        setContentView(R.layout.activity_video_tablet);

        // set title
        final TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.video));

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
