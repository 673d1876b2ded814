/*
 * Wraps a Google map view to route taps itself, toggling marker info windows, passing taps on to
 * an info window's own views, and zooming in on double tap. dispatchTouchEvent first hands each
 * event to a gesture detector built in init, whose listener is the inner class, and passes the
 * event to the child views only when the detector does not consume it. Markers that should react
 * to taps must be registered in markerList. Taps on marker icons are found by projecting each
 * registered marker to screen pixels. Taps over the areas assumed to hold the map's own buttons
 * are left to the map.
 */
package cz.solledor.nil.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.m4b.maps.CameraUpdate;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapWrapperLayout extends RelativeLayout {
	public GoogleMap map;

	/**
	 * Extra vertical gap in pixels between the marker point and the bottom of the info window,
	 * used when mapping a tap into the window.
	 */
	public int bottomOffsetPixels;
	public View infoWindow;
	public Marker currentMarker;
	/**
	 * Raw list, so items are cast to Marker when iterated; only markers in it can be hit by
	 * getClickedMarker.
	 */
	public List markerList = new ArrayList();
	
	public GestureDetector gestureScanner;

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}
	
	public void addMarkerToMarkelList(Marker marker){
		markerList.add(marker);
	}
	
	public void centerMapOnInfoWindow(Marker marker){
		Point markerPoint = map.getProjection().toScreenLocation(marker.getPosition());
		// Moves the target point up by 80 density-independent pixels (160 px at density 2.0), so
		// after the animation the marker sits below the screen centre, leaving room for the window
		// above it.
		markerPoint.y -= (int) (80 * density);
		LatLng newMarkerCenterPosition = map.getProjection().fromScreenLocation(markerPoint);
        CameraUpdate update = CameraUpdateFactory.newLatLng(newMarkerCenterPosition); 
        map.animateCamera(update,500,null);
	}
	
	public void centerMapOnInfoWindow(Marker marker, float zoom){
        // The jump is immediate, so the projection read next already reflects the new zoom before
        // the offset is computed.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom));
		Point markerPoint = map.getProjection().toScreenLocation(marker.getPosition());
		markerPoint.y -= (int) (80 * density);
		LatLng newMarkerCenterPosition = map.getProjection().fromScreenLocation(markerPoint);
        CameraUpdate update = CameraUpdateFactory.newLatLng(newMarkerCenterPosition); 
        map.animateCamera(update,500,null);
	}
	
	public void clearMarkerList(){
		// Replaces the list rather than emptying it, so a list given to setMarkerList or taken
		// from getMarkerList keeps its contents.
		markerList = new ArrayList();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Before init, gestureScanner is null and every event goes straight to the children.
		boolean res = false, def = true;
		if(gestureScanner != null) {
			res = gestureScanner.onTouchEvent(ev);
		}
		// An event the detector consumes, such as the up of a tap outside the control areas, never
		// reaches the map view.
		if(!res) {
			def = super.dispatchTouchEvent(ev);
		}
		return res || def;
	}

	// nearest marker within a finger-sized box around the touch point
	public final Marker getClickedMarker(MotionEvent event){
		Marker bestMarker = null;
		// -1 marks that no marker has been found yet; a real squared distance is never negative.
		float minDist = -1;
		if(markerList != null){
			final float x = event.getX();
			final float y = event.getY();
			// Half-width of the square hit box: 50 px at density 2.0, so a marker 30 px right and
			// 40 px below the touch is inside it, with squared distance 2500.
			final int finger = (int) (25 * density);

			for(Iterator iter = markerList.iterator(); iter.hasNext();){
				Marker mark = (Marker) (iter.next());
				Point p = map.getProjection().toScreenLocation(mark.getPosition());
				float distX = Math.abs(p.x - x);
				float distY = Math.abs(p.y - y);
				// Squared distances are compared without a square root, which keeps the same
				// order; on a tie the marker found first stays.
				if(distX <= finger && distY <= finger) {
					float dx = distX* distX;
					float dy = distY * distY;
					if(minDist == -1){	
						bestMarker = mark;
						minDist = dx+dy;
					}else{
						if(minDist > (dx + dy)){
							bestMarker = mark;
							minDist = dx+dy;
						}
					}					
				}
			}
		}

		return bestMarker;
	}
	
	public Marker getCurrentMarker() {
		return currentMarker;
	}
	
	public View getInfoWindow() {
		return infoWindow;
	}
	
	public GoogleMap getMap() {
		return map;
	}
	
	public List<Marker> getMarkerList() {
		return markerList;
	}
	
	public String getTitleOfMarkerWithInfoWindowShown(){
		// Returns the literal text "null", not a null reference, when no registered marker shows
		// its window.
		String title = "null";
		for(Iterator iter = markerList.iterator(); iter.hasNext();){
			Marker mark = (Marker) (iter.next());
			if(mark.isInfoWindowShown())
				return mark.getTitle();
		}
		return title;
	}
	
	/**
	 * Must run before touches are handled and before the other map methods; markerId is a drawable
	 * resource whose height is added when locating the info window.
	 */
	public void init(GoogleMap map, int bottomOffsetPixels, Context context, int markerId) {
		this.map = map;
		GestureDetector.SimpleOnGestureListener gestureListener = new MyGestureListener(markerId);
		this.bottomOffsetPixels = bottomOffsetPixels;
		gestureScanner = new GestureDetector(context, gestureListener);
	}
	
	public final boolean isClickOnCompasControl(MotionEvent event){
		CameraPosition camera = map.getCameraPosition();
		// The area counts only while the camera is rotated or tilted; otherwise taps there go to
		// the gesture handling.
		if(camera.bearing != 0 || camera.tilt != 0){
			int x = (int) (68 * density);
			int y = (int) (68 * density);
			if(event.getX() <= x && event.getY() <= y)
				return true;
		}
		return false;
	}
	
	public final boolean isClickOnMyLocationControl(MotionEvent event){
		if(map.isMyLocationEnabled()){
			int x = this.getWidth() - (int) (65 * density);
			int y =  (int) (65 * density);
			if(event.getX() >= x && event.getY() <= y)
				return true;
		}
		return false;
	}
	
	public final boolean isClickOnZoomControl(MotionEvent event){
		int zoomHeight = (int) (140 * density);
		int y = this.getHeight() - zoomHeight;
		// Width is the height divided by 2.4: at density 2.0 the box is 280 px tall and 116 px
		// wide in the bottom right corner.
		int x = this.getWidth() - (int) (zoomHeight / 2.4);
		if(event.getX() >= x && event.getY() >= y)
			return true;
		return false;
	}
	
	public void setCurrentMarker(Marker currentMarker) {
		this.currentMarker = currentMarker;
	}
	
	public void setInfoWindow(View infoWindow) {
		this.infoWindow = infoWindow;
	}
	
	public void setMarkerList(List<Marker> markerList){
		this.markerList = markerList;
	}
	
	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.currentMarker = marker;
		this.infoWindow = infoWindow;
	}
	
	public float density;

	public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		public int markerId = 0;
		
		public MyGestureListener(int markerIdInput){
			markerId = markerIdInput;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			map.animateCamera(CameraUpdateFactory.zoomIn(),300,null);
			return true;
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			super.onSingleTapConfirmed(e);

        	// A tap is first offered to the open info window of currentMarker, so both must be set
        	// through setMarkerWithInfoWindow.
        	if(currentMarker != null &&
                    currentMarker.isInfoWindowShown() && map != null && infoWindow != null) {

				Point markerPoint = map.getProjection().toScreenLocation(currentMarker.getPosition());
	            Context context = getContext();
	            boolean pressOK = false;
	            if (context != null) {
					Drawable icon = getContext().getResources()
							.getDrawable(markerId);

					// translate the tap into the info window's own coordinates
					MotionEvent movedTouchEvent = MotionEvent.obtain(e);
					if (movedTouchEvent != null) {
						// Assumes the window is centred over the marker with its bottom above the
						// marker point by bottomOffsetPixels plus the icon height; subtracting
						// that top-left corner gives coordinates local to the window.
						movedTouchEvent
								.offsetLocation(
										-markerPoint.x
												+ infoWindow.getWidth() / 2,
										-markerPoint.y + infoWindow.getHeight()
												+ bottomOffsetPixels
												+ (icon == null ? 0 : icon
														.getBounds().height()));

						pressOK = infoWindow
								.dispatchTouchEvent(movedTouchEvent);
					}
				}
				if (pressOK)
					return true;
			}

			// If the window did not take the tap, the nearest registered marker under the finger
			// toggles its window, and opening also recentres the map.
			Marker m = getClickedMarker(e);
			if(m != null){
				if(m.isInfoWindowShown()){
					m.hideInfoWindow();
				}else
         		{
					m.showInfoWindow();
					centerMapOnInfoWindow(m);
         		}
				return true;
			}
			return true;
		}
	
	@Override
    public boolean onSingleTapUp(MotionEvent e) {
		super.onSingleTapUp(e);
		// Returning false over the control areas leaves the up event unconsumed, so the map
		// receives it and its own buttons work.
		if(isClickOnZoomControl(e)) 
			return false;
		if(isClickOnMyLocationControl(e)) 
			return false;
		if(isClickOnCompasControl(e)) 
			return false;
	    return true;
	}
	}
}
