package eu.melrito;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import eu.melrito.activity.SplashScreenActivity;

import java.io.FileOutputStream;

import nv.logistic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -B test -Pstart): starts the stand-in server and the app's launcher, and
 * shows the screen it reaches (the sign-in screen). With -Duser.nick=... -Dpassword=... it signs in and
 * shows the home screen. Prints the title and texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		TestApp.fresh();
		Activity splash = TestApp.launch(SplashScreenActivity.class, null);
		// The splash screen moves on only after SPLASH_TIME of looper time, so the clock is
		// advanced by exactly that before follow() looks for the started screen.
		TestApp.idleFor(SplashScreenActivity.SPLASH_TIME);
		Activity screen = TestApp.follow(splash);
		String user = System.getProperty("user.nick");
		if (user != null) {
			((TextView) screen.findViewById(R.id.user)).setText(user);
			((TextView) screen.findViewById(R.id.pass)).setText(System.getProperty("password", ""));
			screen.findViewById(R.id.btnlogin).performClick();
			screen = TestApp.follow(screen);
		}
		TestApp.settle(2000);
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
		System.out.println("Texts: " + TestApp.screen(screen));
		// Measuring with EXACTLY and laying out at 480 x 800 gives the decor view the bitmap's
		// size, so the drawing fills the PNG exactly.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
