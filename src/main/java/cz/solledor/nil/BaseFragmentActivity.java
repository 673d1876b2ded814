/*
 * Builds a ten-row drawer adapter in onCreate, then wraps each layout passed to setContentView in
 * a DrawerLayout whose list sends taps to onNavigationDrawerItemSelected. That method turns a row
 * into an Intent for another screen, or for the logout row shows a confirmation whose answer
 * returns through dialogOnBtnClickListener. setIsDialog must be called before setContentView,
 * since only then is the drawer left out. Subclasses override the empty download, dialog and
 * drawer-close hooks; a permission callback stored here runs when request 167 is fully granted.
 */
package cz.solledor.nil;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cz.solledor.nil.dialog.BaseDialog;
import cz.solledor.nil.util.Configuration;
import cz.solledor.nil.util.PermissionCallback;

import eu.melrito.Listener.DownloadDataListener;
import eu.melrito.activity.AuthActivity;
import eu.melrito.activity.CalendarActivity;
import eu.melrito.activity.ChatActivity;
import eu.melrito.activity.ContractsActivity;
import eu.melrito.activity.HomeActivity;
import eu.melrito.activity.MapRealtimeActivity;
import eu.melrito.activity.NotificationActivity;
import eu.melrito.activity.SettingActivity;
import eu.melrito.activity.TripActivity;
import eu.melrito.dialog.ConfirmDialog;
import eu.melrito.model.NavigationDrawerItem;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.AppState;
import eu.melrito.util.LogIn;
import eu.melrito.util.WearUtil;
import eu.melrito.widget.NavigationDrawerAdapter;
import eu.shared.Util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import nv.logistic.R;

import okhttp3.Response;

/**
 * Base of the app's screens: wraps the content in the navigation drawer, starts server requests
 * through a FragmentDownloader and receives the buttons of dialogs that have no fragment listener.
 */
public class BaseFragmentActivity extends FragmentActivity implements BaseDialog.OnButtonClickListener, DownloadDataListener {
	/**
	 * Drawer positions; chat is the last row and is reported as 600.
	 */
	public static final int[] NAVIGATION_ITEMS = {R.string.nav_home, R.string.nav_realtime, R.string.nav_trips, R.string.nav_calendar,
		R.string.contracts, R.string.nav_notifications, R.string.nav_qr_log, R.string.nav_settings, R.string.nav_logout, R.string.nav_chat};
	/**
	 * Subclasses overriding onNavigationDrawerItemSelected receive 600 for the chat row instead of
	 * its index 9.
	 */
	public static final int NAVIGATION_CHAT = 600;

	/**
	 * The unit the screen was started for (the "unit" extra), or null.
	 */
	public Unit _unit;
	/**
	 * Read by setContentView, so it has to be set before the layout is given.
	 */
	public boolean isDialog = false;
	public boolean showUnitTitle = true;
	public DrawerLayout drawerLayout;
	public ListView drawerList;
	public NavigationDrawerAdapter drawerAdapter;
	/**
	 * Run by onRequestPermissionsResult only for request code 167 with every permission granted.
	 */
	public PermissionCallback permissionCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getExtras() != null) {
			_unit = getIntent().getExtras().getParcelable("unit");
		}
		ScreenUtil.setKeepScreenOn(this, Configuration.getBoolean(this, "pref_keep_screen_on", false));
		drawerAdapter = new NavigationDrawerAdapter(this);
		for (int text : NAVIGATION_ITEMS) {
			drawerAdapter.addItem(getString(text));
		}
		// The QR position log is offered only to users allowed to use it.
		((NavigationDrawerItem) drawerAdapter.getItem(6)).setVisible(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (showUnitTitle && _unit != null && getActionBar() != null) {
			getActionBar().setSubtitle(_unit.getTitle());
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated with no parent, so the root's own layout attributes are dropped;
		// setContentView(View) adds it with MATCH_PARENT in both directions.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		if (isDialog) {
			super.setContentView(view);
			return;
		}
		// The content is added first and the drawer list second, with START gravity, which makes
		// the list the sliding drawer.
		drawerLayout = new DrawerLayout(this);
		drawerLayout.addView(view, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		drawerList = new ListView(this);
		drawerList.setId(R.id.navigation_drawer);
		drawerList.setBackgroundColor(Color.WHITE);
		drawerList.setAdapter(drawerAdapter);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				drawerLayout.closeDrawers();
				// A hidden row still closes the drawer but starts nothing.
				if (((NavigationDrawerItem) drawerAdapter.getItem(position)).isVisible()) {
					onNavigationDrawerItemSelected(position == NAVIGATION_ITEMS.length - 1 ? NAVIGATION_CHAT : position);
				}
			}
		});
		// The drawer is 280 dp wide; at a density of 2.0 that is 560 pixels.
		DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams((int) (280 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.START;
		drawerLayout.addView(drawerList, params);
		drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerClosed(View drawerView) {
				onNavigationDrawerClose();
			}
		});
		super.setContentView(drawerLayout);
		// The home button shown here is what onMenuItemSelected uses to open and close the drawer.
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, @NonNull android.view.MenuItem item) {
		// drawerLayout stays null on dialog screens, so there the home button falls through to the
		// default handling.
		if (item.getItemId() == android.R.id.home && drawerLayout != null) {
			if (drawerLayout.isDrawerOpen(Gravity.START)) {
				drawerLayout.closeDrawers();
			} else {
				drawerLayout.openDrawer(Gravity.START);
			}
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * A dialog screen has no action bar and no drawer; it shows its own title and close button.
	 */
	public void setIsDialog(boolean isDialog) {
		this.isDialog = isDialog;
		ActionBar actionBar = getActionBar();
		if (isDialog && actionBar != null) {
			actionBar.hide();
		}
		// Null when setIsDialog runs before setContentView; the lock mode then never applies.
		if (drawerLayout != null) {
			drawerLayout.setDrawerLockMode(isDialog ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	public void setShowUnitTitle(boolean showUnitTitle) {
		this.showUnitTitle = showUnitTitle;
	}

	public void setNavigationDrawerItemActive(int index) {
		// Exactly one row is marked; an index outside the rows, such as -1, clears them all.
		for (int i = 0; i < drawerAdapter.getCount(); i++) {
			((NavigationDrawerItem) drawerAdapter.getItem(i)).setActive(i == index);
		}
		drawerAdapter.notifyDataSetChanged();
	}

	public void setNavigationDrawerItemVisible(int index, boolean visible) {
		((NavigationDrawerItem) drawerAdapter.getItem(index)).setVisible(visible);
		drawerAdapter.notifyDataSetChanged();
	}

	/**
	 * Screens other than home go where the drawer row says, for the unit they show.
	 */
	public void onNavigationDrawerItemSelected(int position) {
		Intent intent = null;
		// Row 6 (QR log) and any other unlisted position leave intent null, so nothing starts; row
		// 1 also starts nothing without a unit.
		switch (position) {
			case 0:
				intent = new Intent(this, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;
			case 1:
				if (_unit != null) {
					ArrayList<Unit> unitList = new ArrayList<>();
					unitList.add(_unit);
					intent = new Intent(this, MapRealtimeActivity.class);
					intent.putParcelableArrayListExtra("unit_list", unitList);
				}
				break;
			case 2:
				intent = new Intent(this, TripActivity.class);
				// 86400 seconds, one day.
				intent.putExtra("interval", 86400);
				break;
			case 3:
				intent = new Intent(this, CalendarActivity.class);
				break;
			case 4:
				intent = new Intent(this, ContractsActivity.class);
				break;
			case 5:
				intent = new Intent(this, NotificationActivity.class);
				break;
			case 7:
				intent = new Intent(getApplicationContext(), SettingActivity.class);
				break;
			case 8:
				// Shown with the tag "33", matching its request code, and with this activity as
				// listener, so the answer reaches dialogOnBtnClickListener.
				ConfirmDialog.newInstance(33, getString(R.string.logout_title), getString(R.string.logout_confirm), this).show(getSupportFragmentManager(), String.valueOf(33));
				break;
			case NAVIGATION_CHAT:
				intent = new Intent(this, ChatActivity.class);
				break;
		}
		if (intent != null) {
			// The current unit is handed on through AppState before the target screen starts.
			if (_unit != null) {
				AppState.setActualUnit(_unit);
			}
			AppState.startActivity(this, intent);
		}
	}

	public void onNavigationDrawerClose() {
	}

	/**
	 * Starts a request whose reply comes to onDownloadDataListener with callId.
	 *
	 * @return false when it could not be started because the state is already saved
	 */
	public boolean executeRequestAsync(String url, List params, int callId, boolean showProgress) {
		FragmentManager manager = getSupportFragmentManager();
		// startDownloader commits with state loss allowed, so the request is refused here instead
		// of being started after the state is saved.
		if (manager.isStateSaved()) {
			return false;
		}
		BaseFragment.startDownloader(manager, FragmentDownloader.newInstance(url, params, callId, showProgress), callId);
		return true;
	}

	public void myDismissDialog(int id) {
		BaseFragment.dismissDialog(getSupportFragmentManager(), String.valueOf(id));
	}

	@Override
	public void dialogOnBtnClickListener(int requestCode, DialogFragment dialog, int which) {
		// Every button dismisses the dialog, whatever its request code.
		dialog.dismissAllowingStateLoss();
		// 33: the logout confirmation of the drawer.
		if (requestCode == 33 && which == DialogInterface.BUTTON_POSITIVE) {
			logout();
		}
	}

	public void logout() {
		// Login data, the stored flag and the wear unit lists are cleared before the sign-in
		// screen opens.
		LogIn.logout(getApplicationContext());
		Configuration.set(this, "login.userislogged", Boolean.FALSE);
		WearUtil.clearUnitAndUnitNotificationList(getApplicationContext());
		Intent intent = new Intent(this, AuthActivity.class);
		// CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return to a screen of
		// the signed-out user.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void dialogOnDateSetListener(int requestCode, DialogFragment dialog, int year, int month, int day) {
	}

	@Override
	public void onDownloadDataListener(Object data, Response response, int id) {
	}

	@Override
	public boolean onFail(int id) {
		// false means not handled, so the try-again dialog is shown.
		return false;
	}

	@Override
	public void onTryAgain(int id) {
	}

	public void setPermissionCallback(PermissionCallback permissionCallback) {
		this.permissionCallback = permissionCallback;
	}

	/**
	 * Runs the stored callback once its permissions are granted.
	 */
	public void permissionCallback() {
		if (permissionCallback != null) {
			permissionCallback.permissionCallback();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, as for a cancelled request, is skipped, and a single denial ends
		// it without running the callback.
		if (requestCode == 167 && grantResults.length > 0) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					return;
				}
			}
			permissionCallback();
		}
	}
}
