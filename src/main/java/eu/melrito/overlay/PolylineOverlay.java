/*
 * Base class that collects MapPoints and draws them on a GoogleMap as polylines, one line for each
 * run of equal colour. Points are appended with addPoint in drawing order. The draw method walks
 * them once, picks each coordinate for the map's type and scales the line width by the display
 * density of the stored context.
 */
package eu.melrito.overlay;

import android.content.Context;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Slouží pro přidání polyline na mapu
 */
public abstract class PolylineOverlay
{
    public ArrayList<MapPoint> pointList = new ArrayList<MapPoint>();
    public Context context;

    public PolylineOverlay(Context context)
    {
        this.context = context;
    }

    public void addPoint(MapPoint point)
    {
        pointList.add(point);
    }

    public Integer count()
    {
        return pointList.size();
    }

    public void draw(GoogleMap map)
    {
        float density = 1;
        if (context != null)
        {
            density = context.getResources().getDisplayMetrics().density;
        }

        // The width is 5 scaled by density, and the density is 1 when there is no context.
        PolylineOptions onePolylineOptions = new PolylineOptions()
            .width(5 * density)
            .zIndex(10);
        int mapType=map.getMapType();
        Iterator<MapPoint> mapPointIterator = pointList.iterator();

        if (mapPointIterator.hasNext())
        {
            MapPoint oldMapPoint = null;
            MapPoint newMapPoint;

            PolylineOptions polylineOptions = onePolylineOptions;
            while (mapPointIterator.hasNext())
            {
                newMapPoint = mapPointIterator.next();
                // The first point opens the line and sets its colour. Colours must be non-null,
                // since they are compared with equals and unboxed.
                if (oldMapPoint == null)
                {
                    polylineOptions.add(newMapPoint.getLatLng(mapType));
                    polylineOptions.color(newMapPoint.getColor());
                }
                else
                {
                    // Each pair of consecutive points is added as its own segment, so the inner
                    // points appear twice in a line's vertex list.
                    if (oldMapPoint.getColor().equals(newMapPoint.getColor()))
                    {
                        polylineOptions.add(oldMapPoint.getLatLng(mapType), newMapPoint.getLatLng(mapType));
                    }
                    else
                    {
                        // color changes: finish the current line and start a new one
                        polylineOptions.add(oldMapPoint.getLatLng(mapType), newMapPoint.getLatLng(mapType));
                        // Example with red A, red B and blue C: the red line collects A, A, B, B,
                        // C and is added here, then a new blue line starts with B, C, so the B to
                        // C segment belongs to both lines.
                        map.addPolyline(polylineOptions);
                        polylineOptions = new PolylineOptions()
                            .width(5 * density)
                            .zIndex(10);
                        polylineOptions.add(oldMapPoint.getLatLng(mapType), newMapPoint.getLatLng(mapType));
                        polylineOptions.color(newMapPoint.getColor());
                    }
                }
                oldMapPoint = newMapPoint;
            }
            // The last open line is added after the loop; an empty point list draws nothing.
            map.addPolyline(polylineOptions);
        }
    }
}
