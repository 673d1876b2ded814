/*
 * Shows the video screen: after the base activity is created, the title is set from a resource and
 * the video layout is inflated.
 */
package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

public class VideoActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.video);

        setContentView(R.layout.activity_video);
    }
}
