/*
 * Adds to PolylineOverlay the first and last added points and a running bounding box kept in two
 * coordinate sets. The bounds start at the opposite integer extremes, so the first point sets them
 * all. Until a point is added, each minimum is greater than its maximum.
 */
package eu.melrito.overlay;

import android.content.Context;
import android.graphics.Color;

import com.google.android.m4b.maps.model.LatLng;

public class TripOverlay extends PolylineOverlay {
	public MapPoint firstPoint;
	public MapPoint lastPoint;
	/**
	 * Bounds are degrees times 1e6, cut toward zero by the int cast; for example, latitude
	 * 48.1234567 is stored as 48123456.
	 */
	public int minLat = Integer.MAX_VALUE, minLng = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, maxLng = Integer.MIN_VALUE,
			minChLat = Integer.MAX_VALUE, minChLng = Integer.MAX_VALUE, maxChLat = Integer.MIN_VALUE, maxChLng = Integer.MIN_VALUE;
	public boolean next = false;

	public final static int START_POINT_COLOR = Color.rgb(128, 168, 204);
	public final static int LAST_POINT_COLOR = Color.rgb(255, 51, 51);

	public TripOverlay(Context context) {
		super(context);
	}

	@Override
	public void addPoint(MapPoint point) {
		super.addPoint(point);
		// map type 1 selects the Ch coordinates, 2 the plain ones
		calculateMapBounds(point.getLatLng(2), point.getLatLng(1));
		// lastPoint follows every added point, while firstPoint is set only once.
		lastPoint = point;
		if (firstPoint == null)
			firstPoint = point;
	}

	public void calculateMapBounds(final LatLng latLng, final LatLng chLatLng) {
		minLat = Math.min(minLat, (int) (latLng.latitude * 1E6));
		minLng = Math.min(minLng, (int) (latLng.longitude * 1E6));
		maxLat = Math.max(maxLat, (int) (latLng.latitude * 1E6));
		maxLng = Math.max(maxLng, (int) (latLng.longitude * 1E6));
		minChLat = Math.min(minChLat, (int) (chLatLng.latitude * 1E6));
		minChLng = Math.min(minChLng, (int) (chLatLng.longitude * 1E6));
		maxChLat = Math.max(maxChLat, (int) (chLatLng.latitude * 1E6));
		maxChLng = Math.max(maxChLng, (int) (chLatLng.longitude * 1E6));
	}

	public MapPoint getFirstPoint() {
		return firstPoint;
	}

	public MapPoint getLastPoint() {
		return lastPoint;
	}

	/**
	 * Map type 1 returns the Ch bound, and any other type returns the plain one; the other getters
	 * below work the same way.
	 */
	public Integer getMaxLat(int mapType) {
		if (mapType == 1)
			return maxChLat;
		else
			return maxLat;
	}

	public Integer getMaxLng(int mapType) {
		if (mapType == 1)
			return maxChLng;
		else
			return maxLng;
	}

	public Integer getMinLat(int mapType) {
		if (mapType == 1)
			return minChLat;
		else
			return minLat;
	}

	public Integer getMinLng(int mapType) {
		if (mapType == 1)
			return minChLng;
		else
			return minLng;
	}
}
