/*
 * Tablet home screen that shows the unit list next to an embedded realtime map in one layout. A
 * quick realtime click replaces whatever the map shows with the tapped unit, or empties the map
 * when that unit is already on it, and setLogoVisibility swaps the map area for a logo while it is
 * empty. A fullscreen button switches the map between its weighted share and full size, resizing
 * width in landscape and height in portrait, and the flag survives recreation through the saved
 * state. Drawer handling matches the phone screen except that there is no QR position item.
 */
package eu.melrito.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import cz.solledor.nil.BaseFragmentActivity;

import eu.melrito.dialog.ConfirmDialog;
import eu.melrito.dialog.InfoDialog;
import eu.melrito.fragments.HomeFragment;
import eu.melrito.fragments.RealtimeFragment;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.AppState;
import eu.melrito.widget.UnitItemAdapter;
import eu.shared.Util.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import nv.logistic.R;

public class HomeActivityTablet extends BaseFragmentActivity implements RealtimeFragment.RealtimeFragmentListener, HomeFragment.HomeFragmentListener
{
	/**
	 * Copied from HomeFragment on each drawer selection; null until then.
	 */
	public ArrayList selectedUnitList;
	public ImageView fullscreenView;
	/**
	 * Flipped by the fullscreen button and saved under isFullscreen across recreation.
	 */
	public boolean isFullscreen = false;
	/**
	 * Looked up by its class-name tag in onResume and, if still null, again in
	 * onQuickRealtimeClick.
	 */
	public RealtimeFragment realtimeFragment;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_tablet);
		setTitle(R.string.activity_home);

		fullscreenView = (ImageView) findViewById(R.id.fullscreen);

		fullscreenView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The state is toggled first, then applied to the layout.
				isFullscreen = !isFullscreen;
				setFullscreenOnOff(isFullscreen);
			}
		});

		if(savedInstanceState != null) {
			// Restored after setContentView, so the map and spacer views exist when their layout
			// is changed.
			isFullscreen = savedInstanceState.getBoolean("isFullscreen");
			setFullscreenOnOff(isFullscreen);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written before super so the value is part of the bundle the base class saves.
		outState.putBoolean("isFullscreen", isFullscreen);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		setNavigationDrawerItemActive(0);
		setNavigationDrawerItemVisible(2, false);
		setNavigationDrawerItemVisible(3, false);
		setNavigationDrawerItemVisible(4, false);

		realtimeFragment = (RealtimeFragment) getSupportFragmentManager().findFragmentByTag(RealtimeFragment.class.getName());
		// The logo shows when there is no map fragment or it holds no units.
		setLogoVisibility(realtimeFragment == null || realtimeFragment.getUnitList().isEmpty());
	}

	public final void setFullscreenOnOff(final boolean fullscreen) {
		// In landscape the map's width is changed, in portrait its height.
		if(ScreenUtil.isLandScape(this)) {
			if (fullscreen) {
				((LinearLayout.LayoutParams) findViewById(R.id.map).getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
				// Setting the same mutated params object again makes the view lay itself out with
				// the new width.
				findViewById(R.id.map).setLayoutParams(findViewById(R.id.map).getLayoutParams());
				// GONE removes the spacer from layout so the map can fill the parent.
				findViewById(R.id.space).setVisibility(View.GONE);
				fullscreenView.setImageResource(R.drawable.fullscren_off);
			} else {
				((LinearLayout.LayoutParams) findViewById(R.id.map).getLayoutParams()).width = 0;
				// A width of 0 hands sizing back to the LinearLayout weight set in
				// setLogoVisibility.
				findViewById(R.id.map).setLayoutParams(findViewById(R.id.map).getLayoutParams());
				findViewById(R.id.space).setVisibility(View.VISIBLE);
				fullscreenView.setImageResource(R.drawable.fullscren_on);
			}
		} else {
			if (fullscreen) {
				((LinearLayout.LayoutParams) findViewById(R.id.map).getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
				findViewById(R.id.map).setLayoutParams(findViewById(R.id.map).getLayoutParams());
				findViewById(R.id.space).setVisibility(View.GONE);
				fullscreenView.setImageResource(R.drawable.fullscren_off);
			} else {
				((LinearLayout.LayoutParams) findViewById(R.id.map).getLayoutParams()).height = 0;
				// A height of 0 lets the weight decide the size again, as width does in landscape.
				findViewById(R.id.map).setLayoutParams(findViewById(R.id.map).getLayoutParams());
				findViewById(R.id.space).setVisibility(View.VISIBLE);
				fullscreenView.setImageResource(R.drawable.fullscren_on);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		showDialogExit();
	}

	@Override
	public void dialogOnBtnClickListener(int requestId, DialogFragment dialogFragment, int buttonResult)
	{
		switch (requestId)
		{
			// 11 is the exit confirmation; only the positive button closes the activity.
			case 11:
			{
				dialogFragment.dismissAllowingStateLoss();
				if (buttonResult == DialogInterface.BUTTON_POSITIVE)
				{
					finish();
				}

				break;
			}
			// 12 is the select-a-unit info dialog and only needs dismissing.
			case 12:
			{
				dialogFragment.dismissAllowingStateLoss();
				break;
			}
			// Other ids, such as 33 from the logout confirmation, go to the base class.
			default: super.dialogOnBtnClickListener(requestId, dialogFragment, buttonResult);
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position)
	{
		HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
		if (fragment != null) {
			selectedUnitList = fragment.getSelectedUnitList();
			// The current unit is set only when exactly one unit is selected, otherwise null.
			AppState.setActualUnit(selectedUnitList == null || selectedUnitList.size() != 1 ? null : (Unit) selectedUnitList.get(0));
		}

		Intent intent = null;
		Bundle bundle = null;

		// There is no case for 4 or 6, so those positions do nothing here.
		switch (position)
		{
			case 1:
			{
				// Items 1 to 3 need HomeFragment's selection and do nothing without the fragment.
				if(fragment == null) {
					return;
				}

				if (selectedUnitList == null || selectedUnitList.size() < 1)
				{
					showDialogSelectAtLeastOneUnit();
				} else {
					bundle = new Bundle();
					bundle.putParcelableArrayList("unit_list", getSelectedUnitList());
					intent = new Intent(this, MapRealtimeActivity.class);
					intent.putExtras(bundle);
					AppState.startActivity(this, intent);
				}
				break;
			}
			case 2:
			{
				if(fragment == null) {
					return;
				}

				if (selectedUnitList == null || selectedUnitList.size() < 1)
				{
					showDialogSelectAtLeastOneUnit();
				} else {
					bundle = new Bundle();
					// The trip screen gets only the fixed interval 86400, no unit list.
					bundle.putInt("interval", 86400);
					intent = new Intent(this, TripActivity.class);
					intent.putExtras(bundle);
					AppState.startActivity(this, intent);
				}
				break;
			}
			case 3:
			{
				if(fragment == null) {
					return;
				}

				if (selectedUnitList == null || selectedUnitList.size() < 1)
				{
					showDialogSelectAtLeastOneUnit();
				} else {
					intent = new Intent(this, CalendarActivity.class);
					AppState.startActivity(this, intent);
				}
				break;
			}
			case 5:
			{
				intent = new Intent(this, NotificationActivity.class);
				AppState.startActivity(this, intent);
				break;
			}
			// Must differ from every other case value or the switch does not compile.
			case NAVIGATION_CHAT:
			{
				intent = new Intent(this, ChatActivity.class);
				AppState.startActivity(this, intent);
				break;
			}
			case 7:
			{
				intent = new Intent(getApplicationContext(), SettingActivity.class);
				AppState.startActivity(this, intent);
				break;
			}
			case 8:
			{
				// Id 33 is passed on to the base class by dialogOnBtnClickListener.
				ConfirmDialog.newInstance(33, getString(R.string.logout_title), getString(R.string.logout_confirm),this).show(getSupportFragmentManager(), String.valueOf(33));
				break;
			}
		}
	}

	@Override
	public void onNavigationDrawerClose()
	{
	}

	public final void showDialogExit()
	{
		ConfirmDialog.newInstance(11, getString(R.string.exit_title), getString(R.string.exit_confirm),this).show(getSupportFragmentManager(), String.valueOf(11));
	}

	public final void showDialogSelectAtLeastOneUnit()
	{
		InfoDialog.newInstance(12, getString(R.string.realtime_select_at_least_one), null).show(getSupportFragmentManager(), String.valueOf(12));
	}

	public ArrayList getSelectedUnitList()
	{
		return selectedUnitList;
	}

	@Override
	public void onQuickRealtimeClick(View v, Unit unit, UnitItemAdapter adapter) {
		// onResume may not have found the fragment, so it is looked up again.
		if(realtimeFragment == null) {
			realtimeFragment = (RealtimeFragment) getSupportFragmentManager().findFragmentByTag(RealtimeFragment.class.getName());
		}

		if(realtimeFragment != null) {
			boolean logoVisibility = true;
			
			// The units the map currently shows, keyed by unit id.
			LinkedHashMap<Integer, Unit> unitList = realtimeFragment.getUnitList();
			// Tapping a unit already on the map clears it; tapping another replaces everything
			// with that one, so at most one unit remains. With unit 7 shown, tapping 7 empties the
			// map and tapping 9 leaves only 9.
			if(unitList.containsKey(unit.getId())) {
				for (Map.Entry<Integer, Unit> entry : unitList.entrySet()) {
					realtimeFragment.removeUnit(entry.getValue());
				}
				// -1 leaves the map with no unit to centre on.
				realtimeFragment.setCenterUnitId(-1);
				logoVisibility = true;
			} else {
				for (Map.Entry<Integer, Unit> entry : unitList.entrySet()) {
					realtimeFragment.removeUnit(entry.getValue());
				}
				
				realtimeFragment.addUnit(unit);
				// Centres the map on the newly added unit.
				realtimeFragment.setCenterUnitId(unit.getId());
				logoVisibility = false;
			}

			setLogoVisibility(logoVisibility);
			
			// Refreshes after the change so the map shows the new set.
			realtimeFragment.refresh();
		}
	}

	/**
	 * true shows the logo and hides the map wrapper and fullscreen cover; false does the reverse.
	 */
	public final void setLogoVisibility(boolean logoVisibility) {
		// The map weight is 0.2 in landscape or 0.12 in portrait while the logo shows, and 0.4
		// when a unit is shown, each relative to the sibling weights in the LinearLayout.
		if(logoVisibility) {
			findViewById(R.id.logo).setVisibility(View.VISIBLE);
			findViewById(R.id.fullscreenCover).setVisibility(View.GONE);
			findViewById(R.id.map_wrapper).setVisibility(View.GONE);
			((LinearLayout.LayoutParams)findViewById(R.id.map).getLayoutParams()).weight = ScreenUtil.isLandScape(getApplicationContext()) ? 0.2f : 0.12f;
		} else {
			findViewById(R.id.logo).setVisibility(View.GONE);
			findViewById(R.id.fullscreenCover).setVisibility(View.VISIBLE);
			findViewById(R.id.map_wrapper).setVisibility(View.VISIBLE);
			((LinearLayout.LayoutParams)findViewById(R.id.map).getLayoutParams()).weight = 0.4f;
		}

		// Re-applying the params makes the new weight take effect.
		findViewById(R.id.map).setLayoutParams(findViewById(R.id.map).getLayoutParams());
	}

	/**
	 * Position updates from the embedded map are not used here.
	 */
	@Override
	public void positionsChange(HashMap positions) { }
}
