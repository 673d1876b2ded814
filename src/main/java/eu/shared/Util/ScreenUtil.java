/*
 * Static helpers over a context's resources and window: orientation, display size, conversion
 * between dp and pixels, and the keep-screen-on window flag.
 */
package eu.shared.Util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {
	public static boolean isLandScape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * The display size in pixels.
	 */
	public static Point getDisplaySize(Context context) {
		Point size = new Point();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
		return size;
	}

	public static float pxToDp(Context context, int px) {
		// Divides by the density scale, so 300 px at density 2.0 gives 150 dp.
		return px / context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Converts density-independent pixels to pixels of this device.
	 */
	public static float dpToPx(Context context, double dp) {
		// densityDpi over DENSITY_DEFAULT (160) is the scale factor; at 320 dpi, 10 dp gives 10 *
		// 320 / 160 = 20 px.
		return (float) (dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	public static void setKeepScreenOn(Activity activity, boolean keepScreenOn) {
		if (keepScreenOn) {
			// The flag acts only while this window is shown, and the else branch clears it again.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
