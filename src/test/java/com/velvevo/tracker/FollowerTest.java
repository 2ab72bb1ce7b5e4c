/*
 * Robolectric tests for the follower's side. They cover fixes logged by Engine and listed newest
 * first, the offline queue flushed in order when the network returns, the dialog shown when
 * location is off, and logout stopping Engine and restarting at the splash.
 */
package com.velvevo.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvevo.tracker.App_login.Users;
import com.velvevo.tracker.App_splash.Splash_screen;
import com.velvevo.tracker.Engine.Engine;
import com.velvevo.tracker.Engine.LocationDatabaseHelper;
import com.velvevo.tracker.Tracker.TrackerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppHost;

/** The follower's screen, the Engine's logs and offline queue, logout. */
public class FollowerTest extends HostCase {

    private String topRow() {
        RecyclerView list = view(R.id.tracker_recycler_view);
        // Child 0 is the newest fix, because Engine inserts at index 0.
        return ((TextView) list.getChildAt(0).findViewById(R.id.location_name_tv)).getText().toString();
    }

    private boolean rows(int count) {
        RecyclerView list = view(R.id.tracker_recycler_view);
        // Checking both the adapter count and the laid-out children waits until the rows are
        // actually drawn.
        return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
    }

    @Test
    public void engineRunsAndItsFixesAreListedAndStoredAndReloaded() {
        String code = admin("boss7@example.com");
        reinstall();
        follower("kid7@example.com", code);
        assertTrue(host.waitFor(() -> ((TextView) view(R.id.app_status_tv)).getText().toString().equals(app.getString(R.string.app_running_text))));
        moveTo(41.0, 29.0, 0);
        moveTo(41.5, 29.5, 16);
        assertTrue(host.waitFor(() -> AppHost.tracker.logsOf(code).size() == 2 && rows(2)));
        // With no geocoder result, the place name falls back to "lat, lng" text.
        assertEquals("41.5, 29.5", topRow());
        JsonObject log = AppHost.tracker.logsOf(code).get(1).getAsJsonObject();
        assertEquals("41.5, 29.5", log.get("location_name").getAsString());
        assertEquals(1, log.get("log_type").getAsInt());
        assertEquals(1, log.get("app_status").getAsInt());

        host.close();
        host.launch();
        // After reopening, the list is filled again with the same two logs.
        assertTrue(host.waitFor(() -> view(R.id.tracker_recycler_view) != null && rows(2)));
    }

    @Test
    public void offlineFixesAreQueuedAndSentInOrderWhenTheNetworkReturns() {
        String code = admin("boss8@example.com");
        reinstall();
        follower("kid8@example.com", code);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, Engine queues each fix locally with app_status 0, and the server
        // receives nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        moveTo(1.0, 2.0, 0);
        moveTo(3.0, 4.0, 16);
        assertTrue(host.waitFor(() -> rows(2)));
        assertEquals("3.0, 4.0", topRow());
        assertEquals(0, TrackerFragment.logList.get(0).app_status);
        assertEquals(2, LocationDatabaseHelper.getInstance(app).getLocations().size());
        assertEquals(0, AppHost.tracker.logsOf(code).size());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The connectivity broadcast reaches Engine's network receiver, which sends the queued
        // rows oldest first and clears the table.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.waitFor(() -> AppHost.tracker.logsOf(code).size() == 2));
        JsonArray logs = AppHost.tracker.logsOf(code);
        assertEquals("1.0, 2.0", logs.get(0).getAsJsonObject().get("location_name").getAsString());
        assertEquals("3.0, 4.0", logs.get(1).getAsJsonObject().get("location_name").getAsString());
        // The flushed log still carries the offline status it was taken with.
        assertEquals(0, logs.get(1).getAsJsonObject().get("app_status").getAsInt());
        assertTrue(LocationDatabaseHelper.getInstance(app).getLocations().isEmpty());
    }

    @Test
    public void locationOffBringsTheDialog() {
        String code = admin("boss8b@example.com");
        reinstall();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        follower("kid8b@example.com", code);
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.app_location_open_text), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // after cancel, turning location off while the app is open brings it again
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host.settle();
        // Re-enabling the provider must not bring a new dialog.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Turning location off again must show a new dialog.
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void logoutClearsPrefsStopsTheEngineAndRestartsAtSplash() {
        String code = admin("boss13@example.com");
        reinstall();
        follower("kid13@example.com", code);
        String engine = Engine.class.getName();
        // Engine runs as soon as the follower has joined.
        assertTrue(host.services.containsKey(engine));
        shadowOf(host.top()).clickMenuItem(R.id.menu_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Logout opens the splash, which then moves on to Users after its delay.
        assertTrue(shows(Splash_screen.class));
        assertNull(prefs().getString("com.velvevo.sharedpreferences.user_authentication", null));
        assertEquals(0, prefs().getInt("com.velvevo.sharedpreferences.app_type", 0));
        assertFalse(host.services.containsKey(engine));
        assertTrue(shows(Users.class));

        // the closed main screen no longer answers the engine's or the main task's broadcasts
        Dialog last = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        // Without extras these intents would otherwise trigger the location dialog or the error
        // toast, so silence proves the receivers are gone.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("Engine"));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("Main_task"));
        host.settle();
        assertSame(last, ShadowDialog.getLatestDialog());
        assertNull(toast());
    }
}
