/*
 * Hosts a map fragment that, once the asynchronous map is ready, wires up a wrapper layout and a
 * custom balloon info window, adds an OpenStreetMap tile overlay for one server address, and then
 * notifies an optional load listener. onCreate requests the map and onMapReady stores it in myMap
 * and calls initMapView, so getMap, addMarker and the centering methods depend on that callback
 * having run. The instance is retained across activity re-creation, so initMapView either builds
 * the wrapper and adapter on its first run or moves the existing markers and info window onto the
 * wrapper found in the new activity. The centering methods either fit a bounding box around LatLng
 * points or move the camera to one point at a fixed zoom.
 */
package eu.melrito.framework;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.m4b.maps.CameraUpdate;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.OnMapReadyCallback;
import com.google.android.m4b.maps.SupportMapFragment;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.TileOverlayOptions;
import com.google.android.m4b.maps.model.TileProvider;
import com.google.android.m4b.maps.model.UrlTileProvider;

import cz.solledor.nil.util.Configuration;
import cz.solledor.nil.widget.MapWrapperLayout;

import eu.melrito.Listener.ButtonCloseTouchListener;
import eu.melrito.Listener.ImgStreetViewTouchListener;
import eu.melrito.util.AppState;
import eu.melrito.widget.BaloonLayout;
import eu.melrito.widget.BaloonWindowAdapter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import nv.logistic.R;

public class MyGoogleMapFragment extends SupportMapFragment implements OnMapReadyCallback{

	/**
	 * Callback fired from onMapReady only after initMapView has finished, so an implementer can
	 * add markers or move the camera straight away.
	 */
	public interface MapLoadLister{
		public void onMapLoad();
	};
	
	public GoogleMap myMap;
	
	public MapLoadLister mapLoadLister = null;

	public MapWrapperLayout mapWrapperLayout;
	public BaloonWindowAdapter baloonWindowAdapter;

	/**
	 * Supplies points for centerMap; _centerMap casts every element of the returned list to
	 * LatLng, so the list must hold only LatLng values.
	 */
	public interface CenterAble{
		public ArrayList getPointsToCenterMap();
	}
     /**
      * Builds a 256 by 256 tile provider that serves OpenStreetMap PNG tiles for zoom 2 to 18 and
      * returns a null URL for any zoom outside that range.
      */
     public static TileProvider getOpenstreetMapTileProvider() {
        return new UrlTileProvider(256, 256) {
            // Per-provider counter that picks the host; it starts at 1, so the first tile goes to
            // the b host, the second to c, the third to a, and so on in turn.
            public int urlTileCounter = 1;

            public final boolean checkTileExists(int zoom) {
                int minZoom = 2;
                int maxZoom = 18;

                if ((zoom < minZoom || zoom > maxZoom)) {
                    return false;
                }

                return true;
            }

            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                if (!checkTileExists(zoom)) {
                    return null;
                }

                URL url = null;

                // rotate between the a/b/c tile servers
                if (urlTileCounter  % 3 == 0) {
                    try {
                        url = new URL(String.format("http://a.tile.openstreetmap.org/%d/%d/%d.png", zoom, x, y));
                    } catch (MalformedURLException e) {
                        throw new AssertionError(e);
                    }
                }

                else if (urlTileCounter  % 3 == 1) {
                    try {
                        url = new URL(String.format("http://b.tile.openstreetmap.org/%d/%d/%d.png", zoom, x, y));
                    } catch (MalformedURLException e) {
                        throw new AssertionError(e);
                    }
                }

                else {
                    try {
                        url = new URL(String.format("http://c.tile.openstreetmap.org/%d/%d/%d.png", zoom, x, y));
                    } catch (MalformedURLException e) {
                        throw new AssertionError(e);
                    }
                }

                // Advances only after a URL was built, so out-of-range zooms return earlier and
                // leave the rotation where it was.
                urlTileCounter ++;

                return url;
            }
        };
    }
     /**
      * Converts density-independent pixels to whole pixels, rounding to the nearest by adding 0.5
      * before the cast; for example 20 dp at density 1.5 gives 30.5, which truncates to 30.
      */
     public static int getPixelsFromDp(Context context, float dp){
    	 return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f); 
     }

     public final void _centerMap(ArrayList points){
    	 
    	 // Starts at the opposite extremes so that the first point always replaces all four
    	 // values.
    	 Double lowestLatitude = Double.MAX_VALUE; 
    	 Double lowestLongitude = Double.MAX_VALUE;
    	 Double largestLatitude = -Double.MAX_VALUE;
    	 Double largestLongitude = -Double.MAX_VALUE;
    	
    	 GoogleMap map = getMap();
    	 // A null or empty list leaves the camera where it is.
    	 if (points == null || points.isEmpty())
             return;

         // A single point cannot form useful bounds, so it is centred at zoom 15 instead.
         if (points.size() > 1) {
             for(int i = 0; i < points.size(); i++) {
                 
            	 LatLng point =(LatLng) points.get(i);
       
                 lowestLatitude = Math.min(lowestLatitude, point.latitude);
                 lowestLongitude = Math.min(lowestLongitude, point.longitude);
                 largestLatitude = Math.max(largestLatitude, point.latitude);
                 largestLongitude = Math.max(largestLongitude, point.longitude);
             }
             int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
 			 int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
 			 
 			 LatLng latLngNorthEast = new LatLng(largestLatitude, largestLongitude); 
 			 LatLng latLngSouthWest = new LatLng(lowestLatitude, lowestLongitude); 
 			 	
 			 LatLngBounds bounds = new LatLngBounds(latLngSouthWest, latLngNorthEast);
 			 if (map == null)
 				 return;
 			 // Fits the box into the full display with 50 px padding; for example points (50.0,
 			 // 14.0) and (50.1, 14.2) give south-west (50.0, 14.0) and north-east (50.1, 14.2).
 			 map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, 50));
 			 // Points lying very close together would zoom in too far, so whenever the fitted zoom
 			 // reaches 17 or more it is set back to 17.
 			 if (map.getCameraPosition().zoom >= 17)
 				 map.moveCamera(CameraUpdateFactory.zoomTo(17));
         } else {
        	 map.moveCamera(CameraUpdateFactory.newLatLngZoom((LatLng)points.get(0), 15));
         }

     }
     /**
      * Adds the marker through the map and also registers it with the wrapper layout, which keeps
      * its own marker list; myMap and mapWrapperLayout must already be set by onMapReady.
      */
     public  Marker addMarker(MarkerOptions options){
		Marker m = getMap().addMarker(options);
    	mapWrapperLayout.addMarkerToMarkelList(m);
    	return m;
     }
     
     /**
      * Centres on one point at zoom 15, the same zoom _centerMap uses for a single point.
      */
     public void centerMap(LatLng latLng){
    	
    		getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

     }
	 /**
	  * Flattens the points of every item into one list; a null item list gives an empty list, so
	  * _centerMap leaves the camera unmoved.
	  */
	 public void centerMap(ArrayList<CenterAble> items){
		 ArrayList<LatLng> points = new ArrayList<LatLng>();
		 if(items != null)
			 for (CenterAble item : items) {
				points.addAll(item.getPointsToCenterMap());
			 }
		 _centerMap(points);
		 
	 }

	 
	/**
	 * @return the myMap
	 */
	public GoogleMap getMap() {
		return myMap;
	}

    public MapWrapperLayout getMapWrapperLayout(){
    	return mapWrapperLayout;
    }
	
	 /**
	  * Must run after myMap is set. On the first call it finds the wrapper in the activity,
	  * inflates the balloon view, attaches the Street View and close button listeners, and
	  * installs the BaloonWindowAdapter; the map type is read from Configuration, with the normal
	  * type as the default.
	  */
	 public final void initMapView(){
		 GoogleMap map = getMap();
		 
		if(mapWrapperLayout == null){
				mapWrapperLayout = (MapWrapperLayout) getActivity().findViewById(R.id.map_wrapper);
				        
			    BaloonLayout infoWindow = (BaloonLayout)getActivity().getLayoutInflater().inflate(R.layout.baloon_layout, null);
			    ImageView btnClose = (ImageView) infoWindow.findViewById(R.id.close_button);
			    ImageView btnDetail = (ImageView) infoWindow.findViewById(R.id.streetview_btn);

			    map.setMapType(Configuration.getInt(getActivity(), "map.type.new" , GoogleMap.MAP_TYPE_NORMAL));
			    mapWrapperLayout.init(map, getPixelsFromDp(getActivity(), 20), getActivity(), R.drawable.marker_ball_green);
			    
			    btnDetail.setOnTouchListener(new ImgStreetViewTouchListener(infoWindow));

			    ButtonCloseTouchListener clickListener = new ButtonCloseTouchListener();
			    btnClose.setOnTouchListener(clickListener);
			    
			    baloonWindowAdapter = new BaloonWindowAdapter(infoWindow, mapWrapperLayout, clickListener);    

				map.setInfoWindowAdapter(baloonWindowAdapter);
		} else {
		        // On later calls, such as after the retained fragment is attached to a new
		        // activity, the old wrapper's marker list, current marker and info window are read
		        // before the field is replaced, then handed to the new wrapper, and the existing
		        // adapter is pointed at it.
		        List<Marker> markerList = mapWrapperLayout.getMarkerList();
		        Marker currentMarker = mapWrapperLayout.getCurrentMarker();
		        View infoWindow = mapWrapperLayout.getInfoWindow();
		        
		        mapWrapperLayout = (MapWrapperLayout) getActivity().findViewById(R.id.map_wrapper);
		        mapWrapperLayout.init(map, getPixelsFromDp(getActivity(), 20), getActivity(),  R.drawable.marker_ball_green);

		        mapWrapperLayout.setMarkerList(markerList);
		        mapWrapperLayout.setCurrentMarker(currentMarker);
		        mapWrapperLayout.setInfoWindow(infoWindow);
		        
		        baloonWindowAdapter.setMapWrapperLayout(mapWrapperLayout);
		}
		
		// this server uses OpenStreetMap tiles, capped at zoom 17
		if(AppState.getServerAddress().equals("mobile.tile-host.example")){
				// Applies after either branch; the listener treats any zoom above 17.999, which in
				// practice means 18 allowing for float error, as too far and animates back to 17.
				map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					  @Override
					  public void onCameraChange(CameraPosition position) {
					    if (position.zoom > 17.999) {
					     getMap().animateCamera(CameraUpdateFactory.zoomTo(17));
					    }
					  }
				});
				// The none map type hides the base map, so only the overlay tiles are drawn.
				map.setMapType(GoogleMap.MAP_TYPE_NONE);
				TileProvider tileProvider = getOpenstreetMapTileProvider();
				map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
		}
	 }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and with it myMap, mapWrapperLayout and baloonWindowAdapter, across
		// activity re-creation; this is what makes the else branch of initMapView reachable.
		setRetainInstance(true);
		// The map arrives later through onMapReady.
		getMapAsync(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);	
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Stored before initMapView is called, because initMapView reads the map through getMap().
		this.myMap = googleMap;
		initMapView();
		if(mapLoadLister != null)
			mapLoadLister.onMapLoad();
	}

	public void setMapLoadLister(MapLoadLister mapLoadLister) {
		this.mapLoadLister =  mapLoadLister;
	}
}
