package eu.melrito.Listener;

import android.view.MotionEvent;
import android.view.View;

import eu.melrito.widget.BaloonLayout;

/**
 * Street View button of the map balloon; a tap opens Street View at the balloon's position.
 */
public class ImgStreetViewTouchListener implements View.OnTouchListener {
	public BaloonLayout infoWindow;

	public ImgStreetViewTouchListener(BaloonLayout infoWindow) {
		this.infoWindow = infoWindow;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// BaloonLayout.setStreetview(false) makes the button unclickable while the position is
		// being replaced.
		if (!v.isClickable()) {
			// Returning false reports the tap as unused, so it is not taken as a Street View
			// request.
			return false;
		}
		infoWindow.showStreetView();
		return true;
	}
}
