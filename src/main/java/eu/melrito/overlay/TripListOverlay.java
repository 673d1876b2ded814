/*
 * Keeps an ordered list of TripOverlay segments, draws each segment in turn, and places endpoint
 * markers along the chain. The list is untyped, and every element is cast to TripOverlay when
 * read.
 */
package eu.melrito.overlay;

import android.graphics.Color;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nv.logistic.R;

public class TripListOverlay {
	public final static int COMMON_POINT_COLOR = Color.rgb(215, 157, 100);
	public ArrayList tripList = new ArrayList();

	public void addTrip(TripOverlay trip) {
		tripList.add(trip);
	}

	/**
	 * Each trip draws itself in the order it was added.
	 */
	public void draw(GoogleMap gMap) {
		final Iterator iterator = tripList.iterator();
		while (iterator.hasNext()) {
			final TripOverlay trip = (TripOverlay) iterator.next();
			trip.draw(gMap);
		}
	}

	/**
	 * Puts a green marker at the first trip's start and a red one at the last trip's end, and
	 * appends every marker to markerList, which is returned. Between two consecutive trips that
	 * meet at exactly the same point, one shared marker is added, alternating blue then bluewhite.
	 * Where they do not meet, a bluewhite marker goes at the next start and a blue one at the
	 * previous end. Example: for trips A, B and C, where A meets B and there is a gap between B
	 * and C, the markers are green, blue, bluewhite, blue, red. An empty list adds nothing, and
	 * each trip must already hold points.
	 */
	public List drawEndPointsMarker(GoogleMap gMap, List markerList) {
		boolean change=false;
		final Iterator iterator = tripList.iterator();
		if (iterator.hasNext()) {
			final TripOverlay trip = (TripOverlay) iterator.next();
			// prvy marker
			MapPoint p = trip.getFirstPoint();
			final Marker firstMarker = gMap.addMarker(new MarkerOptions()
					.position(p.getLatLng(gMap.getMapType()))
					.snippet(p.getName()).anchor(0.5f, 0.5f).title("")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ball_green)));
			markerList.add(firstMarker);
			TripOverlay previousTrip = trip;
			while (iterator.hasNext()) {
				final TripOverlay nextTrip = (TripOverlay) iterator.next();
				// LatLng equality is exact, so even a tiny offset counts as a gap.
				if (previousTrip.getLastPoint().getLatLng(gMap.getMapType()).equals(nextTrip.
						getFirstPoint().getLatLng(gMap.getMapType()))) {
					p = nextTrip.getFirstPoint();
					final Marker marker = gMap.addMarker(new MarkerOptions()
							.position(p.getLatLng(gMap.getMapType()))
							.snippet(p.getName())
							.anchor(0.5f, 0.5f)
							.title("")
							.icon(BitmapDescriptorFactory.fromResource(change?R.drawable.marker_ball_bluewhite:R.drawable.marker_ball_blue)));
					change = !change;
					markerList.add(marker);
				} else {
					p = nextTrip.getFirstPoint();
					final Marker startMarker = gMap.addMarker(new MarkerOptions()
							.position(p.getLatLng(gMap.getMapType()))
							.snippet(p.getName())
							.anchor(0.5f, 0.5f)
							.title("")
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ball_bluewhite)));
					markerList.add(startMarker);
					p = previousTrip.getLastPoint();
					final Marker lastMarker = gMap.addMarker(new MarkerOptions()
							.position(p.getLatLng(gMap.getMapType()))
							.snippet(p.getName())
							.anchor(0.5f, 0.5f)
							.title("")
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ball_blue)));
					markerList.add(lastMarker);
				}
				previousTrip = nextTrip;
			}
			p = previousTrip.getLastPoint();
			final Marker lastMarker = gMap.addMarker(new MarkerOptions()
					.position(p.getLatLng(gMap.getMapType()))
					.anchor(0.5f, 0.5f)
					.title("")
					.snippet(p.getName())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ball_red)));
			markerList.add(lastMarker);
		}
		return markerList;
	}

	public ArrayList getTripList() {
		return tripList;
	}
}
