/*
 * Walks MainActivity's start paths. With no active network it stays on MainActivity and shows the
 * network toast. A first run records appInfo_status 1 and goes to Users, and a second launch goes
 * to Users directly. A stored key without an app type opens ChooseType; with type 1 it opens the
 * pager and loads the user's info. An unknown key ends in the global error toast with no pager.
 */
package com.velvevo.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.velvevo.tracker.App_login.ChooseType;
import com.velvevo.tracker.App_login.Users;
import com.velvevo.tracker.Utils.AppState;

import org.junit.Test;

/** MainActivity's start branches. */
public class StartTest extends HostCase {

    @Test
    public void withoutNetworkShowsTheWaitScreenAndAToast() {
        // A null active network means the device counts as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.launch();
        assertTrue(host.top() instanceof MainActivity);
        // Read at once without waiting, so the toast must already be up when launch returns.
        assertEquals(app.getString(R.string.app_network_open_text), toast());
    }

    @Test
    public void firstRunGoesThroughSplashToLoginAndIsRemembered() {
        host.launch();
        assertTrue(shows(Users.class));
        assertEquals(1, prefs().getInt("com.velvevo.sharedpreferences.appInfo_status", 0));
        host.close();
        host.launch();
        // Checked straight after launch: once the status is stored, Users is on top without any
        // waiting.
        assertTrue(host.top() instanceof Users);
    }

    @Test
    public void savedUserWithoutTypeOpensTheTypeChooserAndWithTypeTheContent() {
        String code = admin("start@example.com");
        String key = AppState.token;
        reinstall();
        prefs().edit().putInt("com.velvevo.sharedpreferences.appInfo_status", 1)
                .putString("com.velvevo.sharedpreferences.user_authentication", key).commit();
        host.launch();
        assertTrue(host.top() instanceof ChooseType);

        host.close();
        // Adding type 1 to the same key turns the start into the main content.
        prefs().edit().putInt("com.velvevo.sharedpreferences.app_type", 1).commit();
        host.launch();
        assertTrue(shows(R.id.pager));
        assertEquals(code, AppState.userInfo.tracker_code);
    }

    @Test
    public void unknownUserGetsTheErrorToastAndNoContent() {
        prefs().edit().putInt("com.velvevo.sharedpreferences.appInfo_status", 1)
                .putString("com.velvevo.sharedpreferences.user_authentication", "no-such-user")
                .putInt("com.velvevo.sharedpreferences.app_type", 1).commit();
        host.launch();
        assertTrue(host.waitFor(() -> app.getString(R.string.global_error).equals(toast())));
        // After the error the pager is never created, so view gives null.
        assertNull(view(R.id.pager));
    }
}
