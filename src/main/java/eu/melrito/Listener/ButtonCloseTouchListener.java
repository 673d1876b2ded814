package eu.melrito.Listener;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.m4b.maps.model.Marker;

/**
 * Close button of the map balloon. The balloon is not a live view, so MapWrapperLayout passes the
 * tap to it as one event; that event hides the info window of the marker shown last.
 */
public class ButtonCloseTouchListener implements View.OnTouchListener {
	public Marker marker;

	public void setMarker(Marker marker) {
		// Must be set whenever a balloon opens; without a marker the tap is still used, but
		// nothing is hidden.
		this.marker = marker;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (marker != null) {
			marker.hideInfoWindow();
		}
		// true tells MapWrapperLayout the tap was used, so it does not toggle a marker as well.
		return true;
	}
}
