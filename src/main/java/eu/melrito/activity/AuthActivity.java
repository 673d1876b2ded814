package eu.melrito.activity;

import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

/**
 * The sign-in screen, hosting AuthFragment; before signing in the drawer is closed.
 */
public class AuthActivity extends BaseFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
		// drawerLayout exists only after setContentView, so this must follow it; the theme must
		// also give an action bar.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		getActionBar().setDisplayHomeAsUpEnabled(false);
	}
}
