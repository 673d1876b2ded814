/*
 * Shows the notice map layout titled as a notice; all other behaviour comes from the base
 * activity.
 */
package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

public class NoticeMapActivity extends BaseFragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_map);
		setTitle(R.string.notice);
	}
}
