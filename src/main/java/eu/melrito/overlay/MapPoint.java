/*
 * Holds one coloured polyline vertex with an optional name and time, keeping two coordinate
 * variants so PolylineOverlay can pick one for each map type.
 */
package eu.melrito.overlay;

import com.google.android.m4b.maps.model.LatLng;

import eu.melrito.util.MapUtil;

/**
 * Slouží přidání bodu pro overlay
 */
public class MapPoint
{
    public LatLng  latLng;
    public LatLng  chinaLatLng;
    public String  name;
    public Integer time;
    public Integer color;

    public MapPoint(LatLng latLng, Integer color)
    {
        this.latLng = latLng;
        // Computed once here, so a later change to latLng does not update it.
        chinaLatLng = MapUtil.getChinesLatLng(latLng);
        this.color = color;
    }

    public Integer getColor()
    {
        return color;
    }

    public LatLng getLatLng(int mapType)
    {
        // Map type 1 selects the converted coordinate; every other type gets the original one.
        return mapType == 1 ? chinaLatLng : latLng;
    }

    public String getName()
    {
        return name;
    }

    public Integer getTime()
    {
        return time;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setTime(Integer time)
    {
        this.time = time;
    }

    @Override
    public String toString()
    {
        // A null time, name or color prints as empty text; latLng must be non-null.
        return "\nTime: "+(time!=null?String.valueOf(time):"")+", "+
        "Name: "+(name!=null?name:"")+", "+
        "Color: "+(color!=null?String.valueOf(color):"")+", "+latLng.toString();
    }
}
