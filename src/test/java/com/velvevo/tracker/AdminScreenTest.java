/*
 * Robolectric tests that drive the administrator's screen against the stub AppHost.tracker. Logs
 * are seeded either by a follower's Engine or by posting straight to UserLogs/addUserLog in the
 * same envelope Engine uses. Each test waits until the loader hides and Log_list_task has
 * finished, then checks the RecyclerView rows, map markers and server state.
 */
package com.velvevo.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.velvevo.tracker.Api.RequestTask;
import com.velvevo.tracker.Background_task.Log_list_task;
import com.velvevo.tracker.Utils.AppState;
import com.velvevo.tracker.Utils.DeviceInfo;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.AppHost;

/** The administrator's map and log tabs, the log rows' bands and texts, removing logs. */
public class AdminScreenTest extends HostCase {

    @Test
    public void adminSeesTheFollowersLogsOnTheMapAndInTheList() throws Exception {
        // Keeps the network code and the administrator's key so the test can return as the
        // administrator after the follower's session.
        String code = admin("a@example.com");
        String key = AppState.token;
        reinstall();
        follower("f@example.com", code);
        String followerKey = AppState.token;
        // Three fixes from the follower's Engine should give exactly three server logs for this
        // network.
        moveTo(41.01, 29.01, 15);
        moveTo(41.02, 29.02, 30);
        moveTo(41.03, 29.03, 45);
        assertTrue(host.waitFor(() -> AppHost.tracker.logsOf(code).size() == 3));
        reinstall();
        // Writing the prefs directly skips the splash (appInfo_status 1) and login, and starts
        // straight as the administrator with app_type 1.
        prefs().edit().putInt("com.velvevo.sharedpreferences.appInfo_status", 1)
                .putString("com.velvevo.sharedpreferences.user_authentication", key)
                .putInt("com.velvevo.sharedpreferences.app_type", 1).commit();
        host.launch();
        loaded();
        View screen = host.top().getWindow().getDecorView();
        assertEquals("f", text(screen, R.id.name_surname_tv));
        assertEquals(DeviceInfo.getDeviceName(), text(screen, R.id.phone_name_tv));
        GoogleMap map = map();
        // One marker per log, with the camera on the newest log.
        assertTrue(host.waitFor(() -> map.getMarkers().size() == 3));
        assertEquals(new LatLng(41.03, 29.03), map.getCameraPosition().target);

        ViewPager pager = view(R.id.pager);
        click(R.id.show_location_name_btn);
        // The list button moves the pager to page 1; the map button moves it back to page 0.
        assertEquals(1, pager.getCurrentItem());
        for (int i = 0; i < 3; i++) {
            View row = row(i);
            // Point numbers are 1-based, and row i shows server log i.
            assertEquals(String.valueOf(i + 1), text(row, R.id.point_number_tv));
            JSONObject log = new JSONObject(AppHost.tracker.logsOf(code).get(i).toString());
            assertEquals(log.getString("location_name"), text(row, R.id.location_name_tv));
            // The battery text is the stored percentage followed by " %", for example "90 %".
            assertEquals(log.getInt("battery_status") + " %", text(row, R.id.battery_tv));
        }
        click(R.id.show_map_btn);
        assertEquals(0, pager.getCurrentItem());

        // addLog signs with AppState.token, so the follower's key is swapped in for one log and
        // the administrator's key is then restored.
        AppState.token = followerKey;
        addLog(41.04, 50, 1, 1, true);
        AppState.token = key;
        assertTrue(host.waitFor(() -> AppHost.tracker.logsOf(code).size() == 4));
        click(R.id.refresh_btn);
        assertTrue(host.waitFor(() -> rowCount() == 4));
        // addLog always uses longitude 29.0, so the new log sits at (41.04, 29.0) and the camera
        // moves to it after refresh.
        assertEquals(new LatLng(41.04, 29.0), map.getMarkers().get(map.getMarkers().size() - 1).getPosition());
        assertEquals(new LatLng(41.04, 29.0), map.getCameraPosition().target);
    }

    @Test
    public void adminWithoutFollowerOrLogsSeesTheEmptyState() {
        String code = admin("e@example.com");
        loaded();
        click(R.id.refresh_btn);
        // Waiting for the loader first makes sure the empty state is checked after the load ends,
        // not before it starts.
        assertTrue(host.waitFor(() -> !view(R.id.loader_bg).isShown()));
        assertTrue(view(R.id.list_null_ly).isShown());
        assertEquals(0, rowCount());
        View screen = host.top().getWindow().getDecorView();
        assertEquals(app.getString(R.string.no_tracker_text), text(screen, R.id.name_surname_tv));
        // Without a follower, the header shows the network code for sharing instead of a phone
        // name.
        assertEquals(app.getString(R.string.your_tracker_text) + code, text(screen, R.id.phone_name_tv));
        assertEquals(0, map().getMarkers().size());
    }

    @Test
    public void logRowsShowBatteryBandsAndStatusTexts() throws Exception {
        admin("b@example.com");
        loaded();
        int[] battery = {80, 79, 60, 59, 40, 39, 20, 19};
        // Bands change at 80, 60, 40 and 20. For example, 80 gives band 4, 79 gives 3, 39 gives 1
        // and 19 gives 0.
        int[] band = {4, 3, 3, 2, 2, 1, 1, 0};
        // Even rows are offline and odd rows online. Rows 0 to 3 use log type 1 and the rest type
        // 2. The manager is on for rows 0, 3 and 6.
        for (int i = 0; i < 8; i++) addLog(41, battery[i], i % 2, i < 4 ? 1 : 2, i % 3 == 0);
        assertTrue(host.waitFor(() -> AppHost.tracker.logsOf(AppState.userInfo.tracker_code).size() == 8));
        click(R.id.refresh_btn);
        assertTrue(host.waitFor(() -> rowCount() == 8));
        String[] icons = {"battery_0_icon", "battery_1_icon", "battery_2_icon", "battery_3_icon", "battery_4_icon"};
        int[] colours = {R.color.battery_0, R.color.battery_1, R.color.battery_2, R.color.battery_3, R.color.battery_4};
        for (int i = 0; i < 8; i++) {
            View row = row(i);
            assertEquals(battery[i] + " %", text(row, R.id.battery_tv));
            int icon = app.getResources().getIdentifier(icons[band[i]], "string", app.getPackageName());
            assertEquals(app.getString(icon), text(row, R.id.battery_icon_tv));
            assertEquals(app.getResources().getColor(colours[band[i]]),
                    ((TextView) row.findViewById(R.id.battery_icon_tv)).getCurrentTextColor());
            // The status text is the online or offline label, then a space and the log's p_date.
            assertEquals(app.getString(i % 2 == 0 ? R.string.offline_text : R.string.online_text) + " 2024-05-01 10:00",
                    text(row, R.id.app_status_tv));
            assertEquals(app.getString(i < 4 ? R.string.bolt_icon : R.string.hand_icon), text(row, R.id.log_type_tv));
            assertEquals(app.getString(i % 3 == 0 ? R.string.manager_online_text : R.string.manager_offline_text),
                    text(row, R.id.manager_status_tv));
        }
    }

    @Test
    public void removingLogsClearsTheListTheMapAndTheServer() throws Exception {
        String code = admin("r@example.com");
        loaded();
        addLog(41, 90, 1, 1, true);
        addLog(42, 90, 1, 1, true);
        assertTrue(host.waitFor(() -> AppHost.tracker.logsOf(code).size() == 2));
        click(R.id.refresh_btn);
        GoogleMap map = map();
        assertTrue(host.waitFor(() -> rowCount() == 2 && map.getMarkers().size() == 2));
        assertFalse(view(R.id.list_null_ly).isShown());

        shadowOf(host.top()).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> view(R.id.list_null_ly).isShown()));
        assertEquals(0, rowCount());
        assertEquals(0, map.getMarkers().size());
        assertEquals(0, AppHost.tracker.logsOf(code).size());
    }

    /**
     * Mirrors Engine's sendLog envelope, but with fixed values so the rows can be predicted.
     */
    private void addLog(double lat, int battery, int appStatus, int logType, boolean manager) throws Exception {
        JSONObject p = new JSONObject().put("latitude", lat).put("longitude", 29.0).put("location_name", "Place " + battery)
                .put("battery_status", battery).put("app_status", appStatus).put("log_type", logType)
                .put("manager_status", manager).put("p_date", "2024-05-01 10:00");
        JSONObject q = new JSONObject().put("user_key", AppState.token).put("param", URLEncoder.encode(p.toString(), "UTF-8"))
                .put("ptype", 1).put("rnd_number", 12345678);
        new RequestTask("test").execute(q.toString(), "UserLogs/addUserLog");
    }

    private void loaded() {
        assertTrue(shows(R.id.refresh_btn));
        // Both conditions are needed: the loader can hide before Log_list_task's answer has been
        // delivered.
        assertTrue(host.waitFor(() -> !view(R.id.loader_bg).isShown() && !host.services.containsKey(Log_list_task.class.getName())));
    }

    private GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) host.top().getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Returns whatever getMapAsync's callback has stored by the time it returns.
        return map[0];
    }

    private RecyclerView rows() {
        return view(R.id.logs_recycler_view);
    }

    private int rowCount() {
        // A list without an adapter, before the first load, counts as empty.
        return rows().getAdapter() == null ? 0 : rows().getAdapter().getItemCount();
    }

    private View row(int i) {
        // Scrolling creates the row's view holder, since rows off screen have none.
        rows().scrollToPosition(i);
        assertTrue(host.waitFor(() -> rows().findViewHolderForAdapterPosition(i) != null));
        return rows().findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
