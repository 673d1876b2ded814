/*
 * Shows one unit's live position on a GoogleMap as a marker whose icon depends on the SOS value
 * and on whether the unit is moving, plus a faint red circle for a positive GSM radius, and draws
 * a trail from the collected points to that position. setLastPosition has to be called before
 * addMarker, draw or prepareSnippet, because each of them reads lastPosition. The info-window text
 * is built from per-item Configuration switches that are read through the stored context. clear
 * removes the added map objects and then drops the context, map and marker references.
 */
package eu.melrito.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.Circle;
import com.google.android.m4b.maps.model.CircleOptions;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.Polyline;
import com.google.android.m4b.maps.model.PolylineOptions;

import cz.solledor.nil.util.Configuration;

import eu.melrito.model.LastPosition;
import eu.melrito.model.unit.LastMeter;
import eu.melrito.model.unit.Unit;

import java.util.ArrayList;

import nv.logistic.R;

public class RealtimeOverlay extends TripOverlay {
	/**
	 * These hold the map objects this overlay added, so clear can remove them; each stays null
	 * until its map object is added.
	 */
	public Marker marker = null;
	public LastPosition lastPosition;
	public Unit unit;
	public Polyline polyline = null;
	public GoogleMap gMap;
	public Context context;
	public Circle circle;

	public RealtimeOverlay(GoogleMap gMap, Unit unit, Context context) {
		super(context);
		this.gMap = gMap;
		this.unit = unit;
		this.context = context;
	}

	/**
	 * Icon choice: when info is present, sos 1 gives the red SOS icon and 2 or 3 the gray one. Any
	 * other sos value, or no info at all, gives the green ball when the unit is moving and the red
	 * ball otherwise. When show is true, the info window opens straight away. The marker field
	 * keeps only the most recently added marker.
	 */
	public void addMarker(boolean show, int mapType) {
		// The snippet is built once, before the branch, so every icon case uses the same text.
		String snippet = prepareSnippet();
		if (lastPosition.getInfo() != null)
			switch (lastPosition.getInfo().sos) {
			case 1:
				marker = gMap.addMarker(new MarkerOptions()
						.position(lastPosition.getLatLng(mapType)).title(unit.getTitle())
						.anchor(0.5f, 0.5f).snippet(snippet)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.event_tracker_sos_red)));
				if (show)
					marker.showInfoWindow();
				break;
			case 3:
			case 2:
				marker = gMap.addMarker(new MarkerOptions()
						.position(lastPosition.getLatLng(mapType)).title(unit.getTitle())
						.anchor(0.5f, 0.5f).snippet(snippet)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.event_tracker_sos_gray)));
				if (show)
					marker.showInfoWindow();
				break;
			default:
				if (unit.isMoving()) {
					marker = gMap.addMarker(new MarkerOptions()
							.position(lastPosition.getLatLng(mapType))
							.title(unit.getTitle()).anchor(0.5f, 0.5f)
							.snippet(snippet)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ball_green)));
					if (show)
						marker.showInfoWindow();
				} else {
					marker = gMap.addMarker(new MarkerOptions()
							.position(lastPosition.getLatLng(mapType))
							.title(unit.getTitle()).anchor(0.5f, 0.5f)
							.snippet(snippet)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ball_red)));
					if (show)
						marker.showInfoWindow();
				}
				break;
			}
		else {
			if (unit.isMoving()) {
				marker = gMap.addMarker(new MarkerOptions()
						.position(lastPosition.getLatLng(mapType))
						.title(unit.getTitle()).anchor(0.5f, 0.5f)
						.snippet(snippet)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ball_green)));
				if (show)
					marker.showInfoWindow();
			} else {
				marker = gMap.addMarker(new MarkerOptions()
						.position(lastPosition.getLatLng(mapType))
						.title(unit.getTitle()).anchor(0.5f, 0.5f)
						.snippet(snippet)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ball_red)));
				if (show)
					marker.showInfoWindow();
			}
		}
		// The circle is added only for a positive radius, which the maps API reads as metres.
		// Alpha 30 of 255 gives a fill of about 12% opacity, and stroke width 0 gives it no
		// outline.
		if (lastPosition.getGSMradius() > 0) {
			circle = gMap.addCircle(new CircleOptions()
					.center(lastPosition.getLatLng(mapType))
					.radius(lastPosition.getGSMradius())
					.fillColor(Color.argb(30, 255, 0, 0)).strokeWidth(0f));
		}
	}

	@Override
	public void addPoint(MapPoint point) {
		// Unlike TripOverlay.addPoint, this only appends to pointList, so the bounds and the first
		// and last points are not updated for realtime points.
		pointList.add(point);
	}

	/**
	 * After this the overlay has no map or context, so setGMap and setContext must be called again
	 * before addMarker or prepareSnippet is used.
	 */
	public void clear() {
		if (marker != null) {
			marker.remove();
		}
		if (polyline != null) {
			polyline.remove();
		}
		if (circle != null) {
			circle.remove();
		}
		setContext(null);
		setGMap(null);
		setMarker(null);
	}

	@Override
	public void draw(GoogleMap gMap) {
		// Density turns the 5 dp line width into pixels; for example, density 2.0 gives a 10 px
		// line. Without a context the factor is 1.
		final float scale = context != null ? context.getResources()
				.getDisplayMetrics().density : 1f;
		// With no points nothing is drawn. Otherwise the line passes through the points in list
		// order and ends at lastPosition, so the trail reaches the live marker. zIndex 10 lifts it
		// above overlays that have a lower z-index.
		if (pointList.size() > 0) {
			Paint p = getPaint();
			PolylineOptions options = new PolylineOptions()
					.width(scale * 5).color(p.getColor()).zIndex(10);
			for (int i = 0; i < pointList.size(); i++) {
				// The map's current type selects which coordinate set each point returns, so the
				// line matches the tiles shown.
				options.add(pointList.get(i).getLatLng(gMap.getMapType()));
			}
			options.add(lastPosition.getLatLng(gMap.getMapType()));
			polyline = gMap.addPolyline(options);
		}
	}

	public LastPosition getLastPosition() {
		return lastPosition;
	}

	public Marker getMarker() {
		return marker;
	}

	/**
	 * A new Paint is created on each call; draw reads only its colour, which comes from the unit's
	 * lineColor setting.
	 */
	public final Paint getPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(unit.getSetting().lineColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeJoin(Paint.Join.BEVEL);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(8f);
		return paint;
	}

	/**
	 * Sections are joined with "<br>", which is inserted only when the snippet already holds text.
	 * Each section starts with an image tag naming its icon. Time and location are on by default;
	 * the other items are off unless their Configuration key is enabled.
	 */
	public final String prepareSnippet() {
		String snippet = "";
		if (Configuration.getBoolean(context, "map.extra.time", true)) {
			snippet += "<img src='ic_time'> "
					+ cz.solledor.nil.util.Formater.time(
							lastPosition.getTime(),
							cz.solledor.nil.util.Formater.getFormat(context,
									eu.melrito.util.Formater.DATE_TIME_SECOND),
							unit.getSetting().timezone);
		}
		if (Configuration.getBoolean(context, "map.extra.location", true)
				&& lastPosition.getPosition().length() > 0) {
			if (snippet.length() > 0)
				snippet += "<br>";
			snippet += "<img src='ic_location'> " + lastPosition.getPosition();
		}
		// A battery level of -1 or less counts as unknown and is skipped.
		if (Configuration.getBoolean(context, "map.extra.battery", false)
				&& lastPosition.getInfo() != null
				&& lastPosition.getInfo().batteryLevel > -1) {
			if (snippet.length() > 0)
				snippet += "<br>";
			snippet += "<img src='ic_battery'> "
					+ lastPosition.getInfo().batteryLevel + "%";
		}
		// The speed is followed by the speed label from the unit's measuring-unit settings.
		if (Configuration.getBoolean(context, "map.extra.speed", false)
				&& lastPosition.getSpeed() != null
				&& lastPosition.getSpeed() > -1) {
			if (snippet.length() > 0)
				snippet += "<br>";
			snippet += "<img src='ic_speed'> " + lastPosition.getSpeed()
					+ unit.getMeasuringUnit().speed;
		}

		// Meter readings come after the position items; any string field left empty is skipped.
		final LastMeter lastMeter = lastPosition.getLastMeter();
		if (lastMeter != null) {
			if (snippet.length() > 0)
				snippet += "<br>";
			// The meter time is shown only when it is greater than zero.
			if (Configuration.getBoolean(context, "map.extra.time", true)
					&& lastMeter.time > 0) {
				if (snippet.length() > 0)
					snippet += "<br>";
				snippet += "<img src='ic_time'> "
						+ cz.solledor.nil.util.Formater.time(
								lastMeter.time,
								cz.solledor.nil.util.Formater.getFormat(context,
										eu.melrito.util.Formater.DATE_TIME_SECOND),
								unit.getSetting().timezone);
			}
			if (Configuration.getBoolean(context, "map.extra.altitude", false)
					&& lastMeter.altitude.length() > 0) {
				if (snippet.length() > 0)
					snippet += "<br>";
				snippet += "<img src='ic_altitude'> " + lastMeter.altitude;
			}
			if (Configuration.getBoolean(context, "map.extra.temperature",
					false) && lastMeter.temperature.length() > 0) {
				if (snippet.length() > 0)
					snippet += "<br>";
				snippet += "<img src='ic_temperature'> "
						+ lastMeter.temperature;
			}
			if (Configuration.getBoolean(context, "map.extra.pt100",
					false) && lastMeter.temperaturePt100.length() > 0) {
				if (snippet.length() > 0)
					snippet += "<br>";
				snippet += "<img src='ic_pt100'> "
						+ lastMeter.temperaturePt100;
			}
			if (Configuration.getBoolean(context, "map.extra.pressure", false)
					&& lastMeter.pressure.length() > 0) {
				if (snippet.length() > 0)
					snippet += "<br>";
				snippet += "<img src='ic_pressure'> " + lastMeter.pressure;
			}
			if (Configuration.getBoolean(context, "map.extra.light", false)
					&& lastMeter.light.length() > 0) {
				if (snippet.length() > 0)
					snippet += "<br>";
				snippet += "<img src='ic_light'> " + lastMeter.light;
			}
			if (Configuration.getBoolean(context, "map.extra.humidity", false)
					&& lastMeter.humidity.length() > 0) {
				if (snippet.length() > 0)
					snippet += "<br>";
				snippet += "<img src='ic_humidity'> " + lastMeter.humidity;
			}
			// The inside, outside and set temperatures use the same "map.extra.temperature" switch
			// as the main temperature.
			if (Configuration.getBoolean(context, "map.extra.temperature", false)
					&& lastMeter.temperatureIn.length() > 0) {
				if (snippet.length() > 0)
					snippet += "<br>";
				snippet += "<img src='ic_temperature_in'> " + lastMeter.temperatureIn;
			}
			if (Configuration.getBoolean(context, "map.extra.temperature", false)
					&& lastMeter.temperatureOut.length() > 0) {
				if (snippet.length() > 0)
					snippet += "<br>";
				snippet += "<img src='ic_temperature_out'> " + lastMeter.temperatureOut;
			}
			if (Configuration.getBoolean(context, "map.extra.temperature", false)
					&& lastMeter.temperatureSet.length() > 0) {
				if (snippet.length() > 0)
					snippet += "<br>";
				snippet += "<img src='ic_temperature_set'> " + lastMeter.temperatureSet;
			}
			// The inside and outside pressures use the "map.extra.pressure" switch.
			if (Configuration.getBoolean(context, "map.extra.pressure", false)
					&& lastMeter.pressureIn.length() > 0) {
				if (snippet.length() > 0)
					snippet += "<br>";
				snippet += "<img src='ic_pressure_in'> " + lastMeter.pressureIn;
			}
			if (Configuration.getBoolean(context, "map.extra.pressure", false)
					&& lastMeter.pressureOut.length() > 0) {
				if (snippet.length() > 0)
					snippet += "<br>";
				snippet += "<img src='ic_pressure_out'> " + lastMeter.pressureOut;
			}
			// Battery voltage uses the battery switch and also requires position info to be
			// present.
			if (Configuration.getBoolean(context, "map.extra.battery", false)
					&& lastPosition.getInfo() != null
					&& lastMeter.batteryVoltage.length() > 0) {
				if (snippet.length() > 0)
					snippet += "<br>";
				snippet += "<img src='ic_battery_voltage'> " + lastMeter.batteryVoltage;
			}
		}
		return snippet;
	}

	/**
	 * Scans from the front and stops at the first point that is not older than beginTime, so only
	 * a leading run of old points is removed, and at least one point always stays. Example: with
	 * three points all older than beginTime, the first two are removed and the last is kept.
	 * Points are gathered first and removed afterwards because removing from pointList while
	 * looping over it would end the loop with an exception.
	 */
	public void removeOld(Integer beginTime) {
		ArrayList<MapPoint> removeList = new ArrayList<MapPoint>();
		for (MapPoint p : pointList) {
			if (p.getTime() < beginTime && pointList.size() - removeList.size() > 1) {
				removeList.add(p);
			} else
				break;
		}
		for (MapPoint p : removeList) {
			pointList.remove(p);
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setGMap(GoogleMap gMap) {
		this.gMap = gMap;
	}

	/**
	 * Must be set before addMarker, draw or prepareSnippet, which all read it.
	 */
	public void setLastPosition(LastPosition lastPosition) {
		this.lastPosition = lastPosition;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

}
