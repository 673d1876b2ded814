package cz.solledor.nil;

import android.app.Application;
import android.content.Context;

import cz.solledor.nil.lang.ExceptionLogger;

/**
 * The application: keeps the application context for the static helpers and services, and sends
 * uncaught exceptions to the error log.
 */
public class App extends Application {
	/**
	 * Null until onCreate runs, so static helpers must not read it before the application is
	 * created.
	 */
	public static Context context;

	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		ExceptionLogger.bind();
	}
}
