/*
 * Lists the unit's route plans and opens a clicked plan as Google Maps directions. The adapter is
 * filled from the unit passed in the intent extras. A click asks the server for that plan's
 * waypoints as request 12. onDownloadDataListener turns the returned [lat, lng] pairs into a
 * directions URL and opens it with an ACTION_VIEW intent.
 */
package eu.melrito.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cz.solledor.nil.BaseListFragment;

import eu.melrito.model.unit.Unit;
import eu.melrito.util.RequestData;
import eu.melrito.widget.RouteAdapter;

import java.util.ArrayList;
import java.util.List;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;

/**
 * A fragment representing a list of route plans.
 */
public class RouteListFragment extends BaseListFragment {


    public RouteAdapter adapter;
    public Unit unit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayoutId(R.layout.fragment_route_list);
        // unit must be read here, before onCreateView builds the adapter from its route plan list.
        unit = getActivity().getIntent().getExtras().getParcelable("unit");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The adapter is made once and kept in the field, so recreating the view reuses the same
        // list.
        if (adapter == null) {
            adapter = new RouteAdapter(getActivity(), unit.getRoutePlanList());
            setListAdapter(adapter);
        }

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDownloadDataListener(Object result, Response response, int requestCode) {

        try {
            JSONArray jsonArray = (JSONArray) result;
            // An empty reply opens nothing, and a malformed entry aborts the whole build so no map
            // is opened.
            if (jsonArray.length() > 0) {

                StringBuilder transUrl = new StringBuilder("https://www.google.com/maps/dir/?api=1");

                boolean firstWaypoint=true;

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONArray locationArray = jsonArray.getJSONArray(i);
                    Double lat = locationArray.getDouble(0);
                    Double lng = locationArray.getDouble(1);



                    // The first point is the origin, the last the destination, and those between
                    // form a single waypoints parameter joined by '|'. Four points give
                    // &origin=a&waypoints=b|c&destination=d; one point gives only an origin, two
                    // give origin and destination.
                    if(i == 0 ){
                        transUrl.append("&").append("origin=");
                    }else if(i == jsonArray.length()-1 ){
                        transUrl.append("&").append("destination=");
                    }else if(firstWaypoint) {

                        transUrl.append("&").append("waypoints=");

                        firstWaypoint = false;

                    }else{
                        transUrl.append("|");
                    }

                    transUrl.append(lat.toString()).append(",").append(lng.toString());


                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(transUrl.toString()));
                startActivity(intent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        String url = RequestData.prepareUrl("/cnt/mobile/getRouteWaypoints","https://");

        List params = new ArrayList<>();

        // position indexes the adapter, so the id sent as a_i is that of the clicked plan.
        params.add(new BasicNameValuePair("a_i", adapter.getItem(position).getId().toString()));

        executeRequestAsyncJsonArray(url,params,12);

    }
}
