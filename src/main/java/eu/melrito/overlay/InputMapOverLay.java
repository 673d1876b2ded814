/*
 * Turns one JSON answer into a start-to-end track and draws it on a MyGoogleMapFragment. The
 * constructor reads a header (start and end position text and times) and a list of coordinate
 * pairs into Point objects. The draw method then places a green start marker and a red end marker
 * through Point.drawMarker, and joins all the points with a red polyline. getPointsToCenterMap
 * returns the same coordinates so the map can be centred on them. The inner Point class is
 * non-static, so its markers can read the header fields of the enclosing overlay.
 */
package eu.melrito.overlay;

import android.content.Context;
import android.graphics.Color;

import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.PolylineOptions;

import cz.solledor.nil.util.Formater;

import eu.melrito.framework.MyGoogleMapFragment;

import java.util.ArrayList;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

/**
 * Overlay která zobrazuje jednyj input dany den
 */
public class InputMapOverLay
    implements MyGoogleMapFragment.CenterAble
{
    public ArrayList<Point> points = new ArrayList<Point>();
    public String           positionFrom;
    public String           positionTo;
    public int              timeFrom;
    public int              timeTo;

    public InputMapOverLay(JSONArray data)
    {
        // Expects data[0] to be an array of [lat, lng] pairs and data[1] to be [positionFrom,
        // positionTo, timeFrom, timeTo]. A null array leaves the overlay empty. A JSONException is
        // only printed, so the header may be set while the point list holds only the points read
        // before the failure.
        try
        {
            if (data == null)
            {
                return;
            }
            JSONArray tripHeader = data.getJSONArray(1);
            positionFrom = tripHeader.getString(0);
            positionTo = tripHeader.getString(1);
            timeFrom = tripHeader.getInt(2);
            timeTo = tripHeader.getInt(3);

            // polygon
            JSONArray trackRoot = data.getJSONArray(0);
            int count = trackRoot.length();
            for (int i = 0; i < count; i++)
            {
                points.add(new Point(data.getJSONArray(0).getJSONArray(i)));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void draw(MyGoogleMapFragment mapFragment, Context context)
    {
        // Nothing is drawn for an empty track or a missing fragment; this check also guards
        // drawStartEndMarkers, which reads points.get(0).
        if (!points.isEmpty() && mapFragment != null)
        {
            // markery
            drawStartEndMarkers(mapFragment);
            // track (polyline)
            drawPolylines(mapFragment, context);
        }
    }

    public final void drawPolylines(MyGoogleMapFragment mapFragment, Context context)
    {
        // A line needs at least two points. The width is 5 scaled by screen density, so a density
        // of 2 gives 10; without a context the density stays 1.
        if (points.size() > 1)
        {
            float density = 1;
            if (context != null)
            {
                density = context.getResources().getDisplayMetrics().density;
            }
            PolylineOptions options = new PolylineOptions().width(5 * density).zIndex(10);
            for (Point point : points)
            {
                options.add(new LatLng(point.getLat(), point.getLng()));
            }
            options.color(Color.RED);
            mapFragment.getMap().addPolyline(options);
        }
    }

    public final void drawStartEndMarkers(MyGoogleMapFragment mapFragment)
    {
        // start marker
        points.get(0).drawMarker(mapFragment,1);

        // end marker
        int count = points.size();
        // A one-point track gets only the start marker; a longer track also gets the end marker on
        // its last point.
        if (count > 1)
        {
            points.get(count - 1).drawMarker(mapFragment,2);
        }
    }

    public ArrayList getPointsToCenterMap()
    {
        // Returns a LatLng for every point in order, or an empty list when there are no points.
        ArrayList<LatLng> centerVector = new ArrayList<LatLng>();
        if (points != null)
        {
            for (Point p : points)
            {
                centerVector.add(new LatLng(p.getLat(), p.getLng()));
            }
        }
        return centerVector;
    }

    public class Point
    {
        public double lat;
        public double lng;

        public Point(JSONArray tripPoint)
        {
            this.lat = tripPoint.getDouble(0);
            this.lng = tripPoint.getDouble(1);
        }

        public void drawMarker(MyGoogleMapFragment mapFragment,int type)
        {
            MarkerOptions options=null;
            // Type 1 builds the green start marker from positionFrom and timeFrom; any other value
            // builds the red end marker from positionTo and timeTo. The snippet joins the place
            // and the formatted time with "<br>", and the 0.5, 0.5 anchor centres the icon on the
            // point.
            if (type==1)
            {
                options = new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .snippet(positionFrom + "<br>" +
                    Formater.time(timeFrom, "dd.MM.yyyy HH:mm:ss"))
                    .anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ball_green));
            }
            else
            {
                options = new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .snippet(positionTo + "<br>" +
                    Formater.time(timeTo, "dd.MM.yyyy HH:mm:ss"))
                    .anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ball_red));

            }
            mapFragment.addMarker(options);
        }

        public double getLat()
        {
            return lat;
        }

        public double getLng()
        {
            return lng;
        }

    }
}
