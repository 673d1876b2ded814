package cz.solledor.nil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.m4b.maps.GoogleMap;

import eu.melrito.framework.MyGoogleMapFragment;

/**
 * Base of the map screens. The map itself is the MyGoogleMapFragment of the activity layout (inside
 * its MapWrapperLayout map_wrapper); this fragment finds it, listens for the map load and gets
 * onMapLoad once the map is ready.
 */
public class BaseMapFragment extends BaseFragment implements MyGoogleMapFragment.MapLoadLister {

	public MyGoogleMapFragment gMapFrag;
	public boolean mapLoaded = false;

	/**
	 * Looks the map fragment up in the fragment manager of this fragment and registers for its
	 * load; does nothing once it is found.
	 */
	public final void findMapFragment() {
		FragmentManager fm = getFragmentManager();
		// Found only once, so later calls keep the first map fragment; without a manager nothing
		// happens and onStart tries again.
		if (gMapFrag != null || fm == null) {
			return;
		}
		// With several map fragments, the first one in the manager is used.
		for (Fragment fragment : fm.getFragments()) {
			if (fragment instanceof MyGoogleMapFragment) {
				gMapFrag = (MyGoogleMapFragment) fragment;
				gMapFrag.setMapLoadLister(this);
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map fragment may not be added yet here; onStart looks again.
		findMapFragment();
	}

	/**
	 * The screen is drawn by the map fragment, so this fragment only gives an empty view, which
	 * lets layouts declare it with a fragment tag.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		// GONE so the empty view takes no room in the layout.
		view.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		findMapFragment();
		// A retained map fragment that was ready before this instance registered (the activity was
		// recreated) calls onMapReady no more, so its views are bound to the new layout here.
		if (!mapLoaded && gMapFrag != null && gMapFrag.getMap() != null) {
			gMapFrag.initMapView();
			onMapLoad();
		}
	}

	@Override
	public void onMapLoad() {
		// Subclasses overriding this must call super, or every onStart runs initMapView and
		// onMapLoad again.
		mapLoaded = true;
	}

	/**
	 * Removes everything drawn on the map; the wrapper's marker list goes too, since those markers
	 * are gone. A null map (not loaded yet) is skipped.
	 */
	public void clearMap(GoogleMap map) {
		if (map != null) {
			map.clear();
		}
		if (gMapFrag != null && gMapFrag.getMapWrapperLayout() != null) {
			gMapFrag.getMapWrapperLayout().clearMarkerList();
		}
	}
}
