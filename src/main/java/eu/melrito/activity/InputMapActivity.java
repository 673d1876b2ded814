/*
 * Screen that only inflates the input map layout and titles it with the inputs string; everything
 * else comes from BaseFragmentActivity.
 */
package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

public class InputMapActivity extends BaseFragmentActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_map);
        setTitle(getString(R.string.inputs));
    }
}
