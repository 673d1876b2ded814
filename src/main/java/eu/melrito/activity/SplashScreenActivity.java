/*
 * Posts a delayed task on the main thread that opens the sign-in screen after SPLASH_TIME and then
 * finishes this activity, so going back from sign-in does not return to the logo.
 */
package eu.melrito.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

/**
 * The launcher: shows the logo for a moment, then the sign-in screen.
 */
public class SplashScreenActivity extends BaseFragmentActivity {
	/**
	 * Delay in milliseconds before the sign-in screen opens.
	 */
	public static final long SPLASH_TIME = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsDialog(true);
		setContentView(R.layout.activity_splash);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashScreenActivity.this, AuthActivity.class));
				finish();
			}
		}, SPLASH_TIME);
	}
}
