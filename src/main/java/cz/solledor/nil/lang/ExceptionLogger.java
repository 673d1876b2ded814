/*
 * Process-wide crash handler: bind installs an instance as the default handler. It logs Exception
 * throwables through Debug.log, then passes every throwable to the handler that was the default
 * when it was constructed.
 */
package cz.solledor.nil.lang;

import eu.melrito.util.Debug;

public class ExceptionLogger implements Thread.UncaughtExceptionHandler {
	public Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

	public static void bind() {
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionLogger());
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		if (throwable instanceof Exception) {
			Debug.log((Exception) throwable);
		}
		previous.uncaughtException(thread, throwable);
	}

}
