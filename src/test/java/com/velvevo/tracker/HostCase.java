/*
 * Base class for the app's Robolectric tests. Before each test it clears the app's static state,
 * the Firebase instance ID and two process-wide singletons, then builds a new AppHost; after the
 * test it closes the host. Subclasses drive screens through helpers that act on whatever activity
 * host.top() reports, and they poll through host.waitFor instead of asserting at once. signIn,
 * admin and follower build on one another, each ending on a known screen. reinstall lets one test
 * play a second phone by wiping accounts, preferences and login state before the next signIn.
 */
package com.velvevo.tracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velvevo.tracker.App_login.ChooseType;
import com.velvevo.tracker.Engine.Engine;
import com.velvevo.tracker.Engine.LocationDatabaseHelper;
import com.velvevo.tracker.Tracker.TrackerFragment;
import com.velvevo.tracker.Utils.AppState;
import com.velvevo.tracker.Utils.MaskedEditText;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.AppHost;

/** Runs the app in its host with the stand-in servers; each test starts as a fresh install. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostCase {
    protected AppHost host;
    protected Application app;

    @Before
    public void open() throws Exception {
        // Static fields outlive a test in the shared JVM, so each is set back to the value a fresh
        // start would see. Engine.logType starts at 1, which SharePlaceTest later sees raised to
        // 2.
        AppState.loggedIn = false;
        AppState.token = null;
        AppState.userInfo = null;
        AppState.appType = 0;
        TrackerFragment.logList = null;
        Engine.logType = 1;
        // Deletes the Firebase instance ID so a test does not inherit the previous test's ID.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        // Singletons the app keeps for its process; a test is a new process.
        setStatic(LocationDatabaseHelper.class, "instance");
        setStatic(LocalBroadcastManager.class, "mInstance");
        // The host is built only after the reset, so nothing it starts can read the previous
        // test's values.
        host = new AppHost();
        app = host.app;
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * Nulls a private static field by reflection; a renamed field makes getDeclaredField throw
     * NoSuchFieldException and fail every test in open. LocalBroadcastManager.getInstance builds a
     * new manager when mInstance is null, so receivers registered in the last test are gone.
     */
    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Looks up the id in the activity now on top, so after a screen change it finds the new
     * screen's views. It gives null when that screen has no such view.
     */
    protected <T extends View> T view(int id) {
        return host.top().findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
    }

    protected boolean shows(Class<?> screen) {
        return host.waitFor(() -> screen.isInstance(host.top()));
    }

    /**
     * Polls until the view exists and is shown. isShown also needs every parent to be visible, so
     * a view inside a hidden layout does not count.
     */
    protected boolean shows(int id) {
        return host.waitFor(() -> view(id) != null && view(id).isShown());
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected SharedPreferences prefs() {
        // The app's own preference file, named after its package. The helpers write with commit,
        // which is synchronous, so a following launch reads the change.
        return app.getSharedPreferences("com.velvevo.tracker", Application.MODE_PRIVATE);
    }

    /** A fresh install on another phone: its account, no stored user, a new process. */
    protected void reinstall() {
        // Unlike open, it keeps AppState.userInfo, Engine.logType, TrackerFragment.logList and the
        // singletons, and it launches nothing; the next signIn starts the app again.
        host.close();
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        prefs().edit().clear().commit();
        AppState.loggedIn = false;
        AppState.token = null;
        AppState.appType = 0;
    }

    /** From the launcher through splash and sign-in with a new device account, to the type screen. */
    protected void signIn(String email) {
        // Each call adds another com.google account, and only reinstall removes them, so two
        // signIns without a reinstall leave two accounts on the device.
        shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
        host.launch();
        assertTrue(shows(R.id.sign_in_btn));
        click(R.id.sign_in_btn);
        assertTrue(shows(ChooseType.class));
    }

    /** Signs in as an administrator; returns the network's tracker code. */
    protected String admin(String email) {
        signIn(email);
        click(R.id.admin_btn);
        assertTrue(shows(R.id.pager));
        // Read from the app's state once the pager is shown; admin keeps no copy of its own.
        return AppState.userInfo.tracker_code;
    }

    /** Signs in as a follower of the given network, at the follower screen. */
    protected void follower(String email, String code) {
        signIn(email);
        ((MaskedEditText) view(R.id.tracker_code)).setText(code);
        click(R.id.follower_btn);
        assertTrue(shows(R.id.tracker_recycler_view));
    }

    /** The device reports a location fix, minutes after the last one. */
    protected void moveTo(double lat, double lng, int minutes) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Both clocks move by the same offset. For minutes = 16, that adds 960000 ms to the fix
        // time and 960000000000 ns to elapsed realtime. The long literals keep the products from
        // overflowing int.
        location.setTime(System.currentTimeMillis() + minutes * 60000L);
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos() + minutes * 60000000000L);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
    }
}
