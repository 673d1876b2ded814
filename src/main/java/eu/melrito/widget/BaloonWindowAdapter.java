/*
 * Builds each map info window from one shared BaloonLayout. It copies in the marker's title,
 * snippet and position, registers the layout with MapWrapperLayout as the marker's window, and
 * points the close listener at that marker.
 */
package eu.melrito.widget;

import android.view.View;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.Marker;

import cz.solledor.nil.widget.MapWrapperLayout;

import eu.melrito.Listener.ButtonCloseTouchListener;

public class BaloonWindowAdapter implements GoogleMap.InfoWindowAdapter{
	
	public BaloonLayout baloonLayout = null;
	public MapWrapperLayout mapWrapperLayout = null;

	public ButtonCloseTouchListener buttonCloseTouchListener = null;
	
	
	public BaloonWindowAdapter(BaloonLayout baloonLayout,
			MapWrapperLayout mapWrapperLayout,
			ButtonCloseTouchListener buttonCloseTouchListener) {
		this.baloonLayout = baloonLayout;
		this.mapWrapperLayout = mapWrapperLayout;
		this.buttonCloseTouchListener = buttonCloseTouchListener;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// The map calls getInfoWindow first and uses this only when that returns null, which it
		// never does here.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Title is set before setLatLng because the StreetView built there copies the title text;
		// mapWrapperLayout must be non-null when this runs.
		baloonLayout.setTitle(marker.getTitle());
		baloonLayout.setSnippet(marker.getSnippet());
		baloonLayout.setLatLng(marker.getPosition(),mapWrapperLayout.getMap().getMapType());
		mapWrapperLayout.setMarkerWithInfoWindow(marker, baloonLayout);
		buttonCloseTouchListener.setMarker(marker);
		return baloonLayout;
	}


	public void setMapWrapperLayout(MapWrapperLayout mapWrapperLayout) {
		this.mapWrapperLayout = mapWrapperLayout;
	}

}
