/*
 * Builds a filled map polygon with holes from encoded outline strings and draws it on a GoogleMap.
 * The constructor decodes the first string as the outer ring and each following string as a hole,
 * storing them as LatLng lists. The draw method converts the points for map type 1 and adds one
 * Polygon, and visibleArea later shows or hides that Polygon. The same data can be parceled: the
 * hole count is written before the hole lists so the Parcel constructor can read them back.
 */
package eu.melrito.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Polygon;
import com.google.android.m4b.maps.model.PolygonOptions;

import cz.solledor.nil.util.Formater;

import eu.melrito.util.MapUtil;

import java.util.ArrayList;

import libs.org.json.JSONArray;

public class PolygonOverlay implements Parcelable
{
    public ArrayList      pointList = new ArrayList();
    public ArrayList      holeList = new ArrayList();
    public int            lineColor;
    public int backgroundColor;
    public String         name;
    public Polygon polygon;

    public static final Parcelable.Creator<PolygonOverlay> CREATOR = new Parcelable.Creator<PolygonOverlay>()
    {
        public PolygonOverlay createFromParcel(Parcel p) {
            return new PolygonOverlay(p);
        }

        @Override
        public PolygonOverlay[] newArray(int size) {
            return new PolygonOverlay[size];
        }
    };

    public PolygonOverlay(int lineColor, int color, String name, JSONArray points)
    {
        // Both colours pass through Formater.toRGBColor; the fill uses the two-argument form with
        // 30.
        this.lineColor = Formater.toRGBColor(lineColor);
        this.backgroundColor = Formater.toRGBColor(color,30);
        this.name = name;
        // The points array must hold at least one string. Index 0 is the outer ring and indexes 1
        // onward are holes, each decoded by Formater.decodePoly with 6, so [outer, h1, h2] yields
        // two holes.
        pointList = Formater.decodePoly(points.getString(0), 6);
        // the remaining entries are the holes
        for (int i = 1, i_max = points.length(); i < i_max; i++)
        {
            holeList.add(Formater.decodePoly(points.getString(i), 6));
        }
    }

    public PolygonOverlay(Parcel source)
    {
        this.lineColor = source.readInt();
        this.backgroundColor = source.readInt();
        this.name = source.readString();
        // The field initialisers have already made pointList and holeList empty lists, so
        // readTypedList can fill them; the read order matches writeToParcel.
        source.readTypedList(this.pointList, LatLng.CREATOR);
        // The count written before the holes tells how many hole lists follow.
        int size = source.readInt();
        for (int i = 0; i < size; i++)
        {
            ArrayList list = new ArrayList();
            source.readTypedList(list, LatLng.CREATOR);
            holeList.add(list);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void draw(GoogleMap map)
    {
        // An empty outer ring draws nothing and leaves polygon null.
        if (!pointList.isEmpty())
        {
            PolygonOptions polygonOptions = new PolygonOptions();
            LatLng point;
            for (Object latLngObj : pointList)
            {
                point = (LatLng) latLngObj;
                // On map type 1, every vertex of the outer ring and the holes is converted with
                // MapUtil.getChinesLatLng at draw time; the stored points stay unchanged.
                if (map.getMapType() == 1)
                {
                    point = MapUtil.getChinesLatLng(point);
                }
                polygonOptions.add(point);
            }
            if (!holeList.isEmpty())
            {
                // Each hole ring is added as a hole of its own.
                for (Object otherPoints : holeList)
                {
                    ArrayList<LatLng> hole = new ArrayList<LatLng>();
                    for (Object latLngObj : (ArrayList) otherPoints)
                    {
                        point = (LatLng) latLngObj;
                        if (map.getMapType() == 1)
                        {
                            point = MapUtil.getChinesLatLng(point);
                        }
                        hole.add(point);
                    }
                    polygonOptions.addHole(hole);
                }
            }

            polygonOptions.strokeColor(lineColor).fillColor(backgroundColor).strokeWidth(1);
            // Keeps the returned Polygon so visibleArea can show or hide it without drawing it
            // again.
            polygon = map.addPolygon(polygonOptions);
        }
    }

    public void visibleArea(boolean visible)
    {
        // Needs an earlier draw with a non-empty outline, because polygon is only assigned there.
        polygon.setVisible(visible);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.lineColor);
        dest.writeInt(this.backgroundColor);
        dest.writeString(this.name);
        dest.writeTypedList(pointList);
        dest.writeInt(this.holeList.size());
        for (Object hole : this.holeList) {
            dest.writeTypedList((ArrayList<LatLng>)hole);
        }
    }
}
