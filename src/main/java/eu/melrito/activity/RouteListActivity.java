/*
 * Shows the route list layout under the route plan title; all other behaviour comes from the base
 * activity.
 */
package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

/**
 * route plan activities
 */
public class RouteListActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitle(R.string.route_plan);
        setContentView(R.layout.activity_route_list);
	}

}
