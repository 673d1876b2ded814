/*
 * Screen that hosts notification alerts, reachable only when logged in. onCreate sends users whose
 * stored login flag is false to AuthActivity and closes this screen. New intents delivered to this
 * running instance go to the alert fragment found by its class-name tag. On back, when nothing
 * lies below it in the task, it opens HomeActivity so the app is not left empty. On resume it
 * marks drawer item 5 and hides items 1 to 4.
 */
package eu.melrito.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cz.solledor.nil.BaseFragmentActivity;
import cz.solledor.nil.util.Configuration;

import eu.melrito.fragments.NotificationAlertFragment;
import eu.melrito.util.AppState;

import nv.logistic.R;

public class NotificationActivity extends BaseFragmentActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // isTaskRoot is true when, for example, the screen was opened straight from a
        // notification, so going back would otherwise leave the app.
        if(isTaskRoot()) { // no other activity below, open home
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppState.startActivity(this, intent);
        }
        // finish and the custom transition run in both branches, so the exit animation is the same
        // whether or not HomeActivity was started.
        finish();
        overridePendingTransition(R.anim.animation_enter_out, R.anim.animation_leave_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.notification);
        setContentView(R.layout.activity_notification);
        setShowUnitTitle(false);
        // A missing flag counts as logged out. NO_HISTORY keeps the login screen out of the back
        // stack once it is left.
        if (!Configuration.getBoolean(this, "login.userislogged", false)) {
            // user is not logged in, show login
            Intent intent = new Intent(this, AuthActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
            AppState.startActivity(this, intent);
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The lookup needs the fragment to have been added under its class name as tag; if it was
        // not, or is not attached yet, the new intent is not forwarded.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(NotificationAlertFragment.class.getName());
        if (fragment != null) {
            ((NotificationAlertFragment) fragment).onActivityNewIntent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Items 1 to 4 are hidden whether or not a unit is selected, unlike the map screens.
        setNavigationDrawerItemActive(5);
        setNavigationDrawerItemVisible(1, false);
        setNavigationDrawerItemVisible(2, false);
        setNavigationDrawerItemVisible(3, false);
        setNavigationDrawerItemVisible(4, false);
    }
}
