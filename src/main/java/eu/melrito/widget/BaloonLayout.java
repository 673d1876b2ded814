/*
 * Draws a custom map balloon and fills it with a title, an HTML snippet and a street view button.
 * The body is a translucent white rounded rectangle with a small pointer below it. The title and
 * snippet views are looked up lazily on first use. onMeasure sizes the balloon from those views,
 * so it needs them already looked up. setLatLng builds a StreetView from the position and the
 * current title, so the title should be set first. showStreetView opens that location in an
 * external street view handler, and falls back to an in-app activity if that fails.
 */
package eu.melrito.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;

import cz.solledor.nil.App;

import eu.melrito.activity.StreetViewActivity;
import eu.melrito.model.StreetView;
import eu.melrito.util.AppState;
import eu.melrito.util.MapUtil;

import nv.logistic.R;

public class BaloonLayout extends LinearLayout{
	/**
	 * Null until initBaloonLayout runs; setTitle, setSnippet and getTitle each trigger that lookup
	 * when they find their view still null.
	 */
	public TextView title = null;
	public TextView snippet = null;
	/**
	 * Null until setLatLng runs; while it is null, showStreetView does nothing.
	 */
	public StreetView streetView = null;
	
	

	/**
	 * Vraci ikony pro obrazky v HTML textu podle nazvu zdroje
	 */
	public static Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			// id stays 0 when source matches none of the names below, and the id > 0 check further
			// down relies on that. source must not be null, since equals is called on it.
			Drawable drawable = null;
			int id = 0;
			if (source.equals("ic_time")){
				id = R.drawable.ic_realtime_time;
			}else if (source.equals("ic_speed")){
				id = R.drawable.ic_speed;				
			}else if (source.equals("ic_location")){
				id = R.drawable.ic_location;
			}else if (source.equals("ic_altitude")){
				id = R.drawable.ic_altitude;				
			}else if (source.equals("ic_temperature")){
				id = R.drawable.ic_temperature;
			}else if (source.equals("ic_pt100")){
				id = R.drawable.ic_pt100;				
			}else if (source.equals("ic_pressure")){
				id = R.drawable.ic_realtime_pressure;
			}else if (source.equals("ic_light")){
				id = R.drawable.ic_light;				
			}else if (source.equals("ic_humidity")){
				id = R.drawable.ic_humidity;
			}else if (source.equals("ic_temperature_in")){
				id = R.drawable.ic_temperature_in;				
			}else if (source.equals("ic_temperature_out")){
				id = R.drawable.ic_temperature_out;
			}else if (source.equals("ic_temperature_set")){
				id = R.drawable.ic_temperature_set;				
			}else if (source.equals("ic_pressure_in")){
				id = R.drawable.ic_pressure_in;
			}else if (source.equals("ic_pressure_out")){
				id = R.drawable.ic_pressure_out;				
			}else if (source.equals("ic_battery_voltage")){
				id = R.drawable.ic_battery_voltage;
			}else if (source.equals("ic_battery")){
				id = R.drawable.ic_battery;	
			//notifications
			}else if (source.equals("alarm_emm")){
				id = R.drawable.ic_notice_alarm_emm;
			}else if (source.equals("alarm_meter")){
				id = R.drawable.ic_notice_alarm_meter;				
			}else if (source.equals("batery")){
				id = R.drawable.ic_notice_battery;
			}else if (source.equals("begin_trip")){
				id = R.drawable.ic_notice_begin_trip;				
			}else if (source.equals("crosed_any_geo")){
				id = R.drawable.ic_notice_crossed_any_geofence;
			}else if (source.equals("crosed_geo")){
				id = R.drawable.ic_notice_crossed_geofence;				
			}else if (source.equals("data_limit")){
				id = R.drawable.ic_notice_data_limit;
			}else if (source.equals("data_not_rec")){
				id = R.drawable.ic_notice_data_not_received;				
			}else if (source.equals("data_rec")){
				id = R.drawable.ic_notice_data_receive;
			}else if (source.equals("doesnot_ent_geo")){
				id = R.drawable.ic_notice_doesnot_enter_geofence;				
			}else if (source.equals("ent_or_leav_geo")){
				id = R.drawable.ic_notice_enter_or_leave_geofence;
			}else if (source.equals("ent_any_geo")){
				id = R.drawable.ic_notice_enters_any_geofence;				
			}else if (source.equals("ent_geo")){
				id = R.drawable.ic_notice_enters_geofence;
			}else if (source.equals("event_geo")){
				id = R.drawable.ic_notice_event_received;				
			}else if (source.equals("fuel_lost")){
				id = R.drawable.ic_notice_fuel_lost;
			}else if (source.equals("input_data")){
				id = R.drawable.ic_notice_input_data;				
			}else if (source.equals("invalid_data")){
				id = R.drawable.ic_notice_invalid_data;
			}else if (source.equals("is_not_in_geo")){
				id = R.drawable.ic_notice_is_not_in_geofence;				
			}else if (source.equals("lea_any_geo")){
				id = R.drawable.ic_notice_leaves_any_geofence;
			}else if (source.equals("lea_geo")){
				id = R.drawable.ic_notice_leaves_geofence;				
			}else if (source.equals("lecense")){
				id = R.drawable.ic_notice_license;
			}else if (source.equals("low_sms")){
				id = R.drawable.ic_notice_low_sms_count;				
			}else if (source.equals("not_out_ignition")){
				id = R.drawable.ic_notice_motion_without_ignition;
			}else if (source.equals("no_emm_data")){
				id = R.drawable.ic_notice_no_emm_data;				
			}else if (source.equals("no_event")){
				id = R.drawable.ic_notice_no_event;
			}else if (source.equals("not_left_geo")){
				id = R.drawable.ic_notice_not_left_geofence;				
			}else if (source.equals("not_start")){
				id = R.drawable.ic_notice_not_start;
			}else if (source.equals("off_of_route")){
				id = R.drawable.ic_notice_off_of_route;				
			}else if (source.equals("on_route")){
				id = R.drawable.ic_notice_on_route;
			}else if (source.equals("route_end")){
				id = R.drawable.ic_notice_on_route_end;				
			}else if (source.equals("route_start")){
				id = R.drawable.ic_notice_on_route_start;
			}else if (source.equals("power_down")){
				id = R.drawable.ic_notice_power_down;				
			}else if (source.equals("power_up")){
				id = R.drawable.ic_notice_power_up;
			}else if (source.equals("reminder")){
				id = R.drawable.ic_notice_reminder;				
			}else if (source.equals("service")){
				id = R.drawable.ic_notice_service;
			}else if (source.equals("sleep_end")){
				id = R.drawable.ic_notice_sleep_mode_end;				
			}else if (source.equals("sleep_start")){
				id = R.drawable.ic_notice_sleep_mode_start;
			}else if (source.equals("sos")){
				id = R.drawable.ic_notice_sos;				
			}else if (source.equals("speed_limit")){
				id = R.drawable.ic_notice_speed_limit;
			}else if (source.equals("stop_in_group")){
				id = R.drawable.ic_notice_stop_in_group;				
			}else if (source.equals("stoped")){
				id = R.drawable.ic_notice_stopped;
			}else if (source.equals("stoped_more_than")){
				id = R.drawable.ic_notice_stopped_more_than;				
			}else if (source.equals("tech_control")){
				id = R.drawable.ic_notice_technical_control;
			}else if (source.equals("traveled_from_refuel")){
				id = R.drawable.ic_notice_traveled_from_refueling;				
			}else if (source.equals("unauthor_rider")){
				id = R.drawable.ic_notice_unauthorized_rider;
			}else if (source.equals("uknown")){
				id = R.drawable.ic_notice_unknown;				
			}else if (source.equals("voltage_degrease")){
				id = R.drawable.ic_notice_voltage_decrease;
			}else if (source.equals("pet_reminder")){
				id = R.drawable.ic_notice_pet_reminder;				
			}
			
			// For an unknown name this returns null and leaves the missing image to Html.fromHtml.
			// Bounds are set to the intrinsic size because a drawable starts with empty bounds and
			// would otherwise render at zero size in the text.
			if(id > 0) {
				// The getter is static and has no view of its own, so resources are read through
				// App.getContext().
				drawable = App.getContext().getResources().getDrawable(id);
				if(drawable != null) {
				drawable.setBounds(0, 0,
						drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				}
			}
			
			return drawable;
		}

	};
	public BaloonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		// Alpha 0 with the default blend mode makes this first rounded rect paint nothing visible.
		Paint paint = new Paint();
		paint.setARGB(0, 0, 0, 0);
		RectF rectF = new RectF();
		rectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		canvas.drawRoundRect(rectF, 5, 5, paint);
		
		RectF rectFin = new RectF();
		// The bottom 50 px are left for the pointer; this band matches the 50 that onMeasure adds
		// to the height.
		rectFin.set(0, 0, getMeasuredWidth(), getMeasuredHeight()-50);		
		paint.setARGB(230, 255, 255,255);
		canvas.drawRoundRect(rectFin, 10, 10,paint);
		
		Path side = new Path();
		// Triangle from 5/8 to 3/4 of the width at the body's bottom edge, with its tip at
		// mid-width on the bottom. For width 400 and height 200 the corners are (250,150),
		// (200,200) and (300,150). Integer division applies, so width 401 gives the same 250.
		side.moveTo(getMeasuredWidth()/8*5, getMeasuredHeight()-50);
		side.lineTo(getMeasuredWidth()/2, getMeasuredHeight());
		side.lineTo(getMeasuredWidth()/4*3, getMeasuredHeight()-50);
		canvas.drawPath(side, paint);
		// Children are drawn last so the text and button sit on top of the background.
		super.dispatchDraw(canvas);
	}
	
	/**
	 * Reads title, so initBaloonLayout must already have run; coordinates are stored as their
	 * String.valueOf text.
	 */
	public final StreetView getStreetView(double lat, double lng) {
		return new StreetView(String.valueOf(lat), String.valueOf(lng), title.getText().toString(),"");
	}
	
	public String getTitle() {
		if (title == null){
			initBaloonLayout();
		}
		return title.getText().toString();
	}
	
	/**
	 * Needs the child views present, since both are found with findViewById. Both maximum widths
	 * are the display width minus 120 dp in pixels; for example, a 1080 px display at density 2
	 * gives 1080 - 240 = 840.
	 */
	public final void initBaloonLayout() {
		this.title = (TextView)findViewById(R.id.note_label);
		snippet = (TextView)findViewById(R.id.note_text);
		final float scale = getContext().getResources().getDisplayMetrics().density;
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		title.setMaxWidth((int) (display.getWidth() - 120 * scale));
		snippet.setMaxWidth((int) (display.getWidth() - 120 * scale));	
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width from super is kept. The height is replaced by the larger of the text block and
		// the button icon, plus 50 px for the pointer. For example, title 40 + snippet 60 +
		// padding 8 = 108, which beats a 64 px icon, giving 158.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		try{
		ImageView btnStreetView = (ImageView)findViewById(R.id.streetview_btn);
		int heightButton = btnStreetView.getDrawable().getIntrinsicHeight();
		int heightText = title.getMeasuredHeight() + snippet.getMeasuredHeight()+ snippet.getPaddingBottom();
		int desiredWidth = getMeasuredWidth();
		int desiredHeight;
		if (heightText >= heightButton){
			desiredHeight = heightText + 50;
		}else{
			desiredHeight = heightButton + 50;
		}
		setMeasuredDimension(desiredWidth,desiredHeight);
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void setLatLng(LatLng latLng, int mapType) {
		// Only for the normal map type is the position passed through MapUtil.getNormalLatLng
		// before it is used.
		if(mapType == GoogleMap.MAP_TYPE_NORMAL){
			latLng = MapUtil.getNormalLatLng(latLng);
		}
		// The button shows the disabled state while streetView is rebuilt from the new position
		// and the current title, then switches back to enabled.
		setStreetview(false);
		setStreetview(false);
		streetView = getStreetView(latLng.latitude,latLng.longitude);
		setStreetview(true);
	}

	public void setSnippet(String s) {
		if (snippet == null){
			initBaloonLayout();
		}		
		
		// Snippet HTML resolves its <img> sources through imageGetter; no tag handler is given.
		snippet.setText(Html.fromHtml(s,imageGetter,null));
	}

	/**
	 * Only toggles clickability and the icon; the click itself is handled outside this class. The
	 * button is looked up on each call and must exist.
	 */
	public void setStreetview(boolean enable) {
		ImageView btnStreetView = (ImageView)findViewById(R.id.streetview_btn);
		if(enable){
			btnStreetView.setClickable(true);
			btnStreetView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_streetview));
		}else{
			btnStreetView.setClickable(false);
			btnStreetView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_streetview_not));
		}
	}

	public void setTitle(String s) {
		if (title == null){
			initBaloonLayout();
		}
		// A null or empty title gets zero height and INVISIBLE, so the row takes no vertical
		// space. Otherwise the height is text size + 10 px (32 px text gives 42) with middle
		// ellipsis.
		if(s != null && !s.equals("")){
			title.setHeight((int)(title.getTextSize() + 10));
			title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			title.setVisibility(View.VISIBLE);
		}else{
			title.setHeight(0);
			title.setVisibility(View.INVISIBLE);
		}
		title.setText(s);
		// Compound drawables are cleared on every call, so no icon carries over from an earlier
		// marker.
		title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}
	public void showStreetView(){
		if(streetView != null){
			try{
				// The first attempt is an ACTION_VIEW intent on a google.streetview:cbll=lat,lng
				// URI.
				String url = "google.streetview:cbll=" + streetView.getLat() + "," + streetView.getLng();
				final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				this.getContext().startActivity(i);
			}catch (Exception e) {
				// Any exception from that start, such as no app handling the URI, falls back to
				// StreetViewActivity with the StreetView under key "streetview". The cast requires
				// the view's context to be an Activity.
				Activity ac = (Activity) this.getContext();
				Bundle bundle = new Bundle();
				bundle.putParcelable("streetview", streetView);
				Intent intent = new Intent(ac, StreetViewActivity.class);
				intent.putExtras(bundle);
				AppState.startActivity(ac, intent);
			}
		}
		
		
	}
	
	
	
	
}
