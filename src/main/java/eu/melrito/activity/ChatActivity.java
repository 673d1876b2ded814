package eu.melrito.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import cz.solledor.nil.BaseFragmentActivity;

import eu.melrito.fragments.NotificationChatFragment;
import eu.melrito.fragments.NotificationMessageFragment;
import eu.melrito.fragments.NotificationUserFragment;

import nv.logistic.R;

/**
 * Chat screen with three tabs: 0 the message list, 1 the conversation with the user chosen in
 * the message list, 2 the user list. Each tab change puts in a new fragment under its class name,
 * so the conversation reads the chosen user again when it resumes.
 */
public class ChatActivity extends BaseFragmentActivity {
	/**
	 * The index in this array is the tab number, so its order must match the cases in changeTab.
	 */
	public static final int[] TAB_BUTTONS = {R.id.chat_tab_messages, R.id.chat_tab_chat, R.id.chat_tab_users};

	public int currentTab = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chat);
		setTitle(R.string.nav_chat);
		setShowUnitTitle(false);

		// After a recreate the fragment manager brings back the tab that was shown.
		if (savedInstanceState == null) {
			changeTab(0);
		} else {
			currentTab = savedInstanceState.getInt("chat.tab", 0);
			markTab();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("chat.tab", currentTab);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The chat does not depend on a unit, so the map and unit items 1 to 4 are hidden here.
		setNavigationDrawerItemActive(NAVIGATION_ITEMS.length - 1);
		setNavigationDrawerItemVisible(1, false);
		setNavigationDrawerItemVisible(2, false);
		setNavigationDrawerItemVisible(3, false);
		setNavigationDrawerItemVisible(4, false);
	}

	/**
	 * Any index other than 1 or 2 falls back to tab 0, so currentTab always stays within
	 * TAB_BUTTONS.
	 */
	public void changeTab(int index) {
		Fragment fragment;
		switch (index) {
			case 1:
				fragment = new NotificationChatFragment();
				break;
			case 2:
				fragment = new NotificationUserFragment();
				break;
			default:
				index = 0;
				fragment = new NotificationMessageFragment();
		}
		currentTab = index;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.chat_container, fragment, fragment.getClass().getName())
				.commitAllowingStateLoss();
		markTab();
	}

	public void onTabClick(View v) {
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			// Tapping the tab that is already shown does nothing, so its fragment is not replaced.
			if (TAB_BUTTONS[i] == v.getId() && i != currentTab) {
				changeTab(i);
			}
		}
	}

	public final void markTab() {
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			// Every tab button must be in the layout, or findViewById returns null and setSelected
			// throws.
			findViewById(TAB_BUTTONS[i]).setSelected(i == currentTab);
		}
	}
}
