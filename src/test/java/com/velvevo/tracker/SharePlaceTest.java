/*
 * Runs place sharing end to end across two phones. An admin creates a network and a follower joins
 * it after a reinstall. Two places are seeded, and a first fix produces one log on the network.
 * The admin's key then calls Settings/userLogTypeUpdate. The follower's nearby list shows only the
 * close place, and sharing it through the dialog stores a second log named after the place with
 * log_type 2. It also raises Engine.logType and the stored app_log_type to 2. Finally, a fix far
 * away empties the list on the next resume.
 */
package com.velvevo.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvevo.tracker.Api.RequestTask;
import com.velvevo.tracker.Engine.Engine;
import com.velvevo.tracker.Tracker.Tracker_nearby_ac;
import com.velvevo.tracker.Utils.AppState;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.AppHost;

/** Sharing a nearby place from the follower's menu. */
public class SharePlaceTest extends HostCase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void nearPlaceIsListedSharedStoredAndRaisesTheLogType() throws Exception {
        String code = admin("boss9@example.com");
        // Built from the admin's key now, because reinstall clears AppState.token. The request is
        // sent later from a task labelled admin.
        JSONObject upgrade = new JSONObject().put("user_key", AppState.token).put("rnd_number", 10000001);
        reinstall();
        follower("kid9@example.com", code);
        // A degree of latitude is about 111 km, so the museum lies about 11 km from the fix and
        // the cafe about 220 m away. Only the cafe is expected in the list.
        AppHost.places.addPlace("Far Museum", "Hill Rd 9", 38.1, 27.0);
        AppHost.places.addPlace("Near Cafe", "Quay St 1", 38.002, 27.0);
        moveTo(38.0, 27.0, 0);
        // The first fix must be logged before the upgrade is sent, so it is the one log at level
        // 1.
        assertTrue(host.waitFor(() -> AppHost.tracker.logsOf(code).size() == 1));
        RequestTask adminPhone = new RequestTask("admin");
        adminPhone.execute(upgrade.toString(), "Settings/userLogTypeUpdate");
        assertTrue(host.waitFor(() -> adminPhone.getStatus() == AsyncTask.Status.FINISHED));

        shadowOf(host.top()).clickMenuItem(R.id.action_share_location);
        assertTrue(shows(Tracker_nearby_ac.class));
        assertTrue(host.waitFor(() -> ((RecyclerView) view(R.id.places_recycler_view)).getChildCount() > 0));
        RecyclerView places = view(R.id.places_recycler_view);
        // The adapter holds one item, so the far place was left out, not just scrolled off.
        assertEquals(1, places.getAdapter().getItemCount());
        View row = places.getChildAt(0);
        assertEquals("1", text(row, R.id.location_number_tv));
        assertEquals("Near Cafe", text(row, R.id.location_name1_tv));
        assertEquals("Quay St 1", text(row, R.id.location_name2_tv));

        row.findViewById(R.id.share_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.myDialog_box_title_text), text(dialog.getWindow().getDecorView(), R.id.alertTitle));
        assertEquals("Near Cafe", text(dialog.getWindow().getDecorView(), R.id.alert_body));
        assertEquals("Share", text(dialog.getWindow().getDecorView(), R.id.contentSytle1_1_text_row));
        assertEquals("Cancel", text(dialog.getWindow().getDecorView(), R.id.contentSytle1_2_text_row));
        dialog.findViewById(R.id.contentSytle1_1_text_row).performClick();

        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity));
        // The shared place is the second log on the network, after the first fix.
        JsonObject log = AppHost.tracker.logsOf(code).get(1).getAsJsonObject();
        assertEquals("Near Cafe / Quay St 1", log.get("location_name").getAsString());
        assertEquals(2, log.get("log_type").getAsInt());
        RecyclerView list = view(R.id.tracker_recycler_view);
        assertTrue(host.waitFor(() -> list.getChildCount() == 2));
        // The newest log is the first row of the follower's list.
        assertEquals("Near Cafe", text(list.getChildAt(0), R.id.location_name_tv));
        assertEquals(2, Engine.logType);
        assertEquals(2, prefs().getInt("com.velvevo.sharedpreferences.app_log_type", 0));

        // the list is asked for again on each resume; far from the places it empties
        shadowOf(host.top()).clickMenuItem(R.id.action_share_location);
        assertTrue(host.waitFor(() -> host.top() instanceof Tracker_nearby_ac
                && ((RecyclerView) view(R.id.places_recycler_view)).getChildCount() == 1));
        // One degree north is about 111 km, far from both places, and 16 minutes after the last
        // fix. The wait for a third log shows that this fix was recorded too.
        moveTo(39.0, 27.0, 16);
        assertTrue(host.waitFor(() -> AppHost.tracker.logsOf(code).size() == 3));
        // Pauses and resumes the last controller in host.stack, the nearby screen on top, which
        // makes the list load again.
        host.stack.get(host.stack.size() - 1).pause().resume();
        assertTrue(host.waitFor(() -> view(R.id.list_null_ly).isShown()
                && ((RecyclerView) view(R.id.places_recycler_view)).getChildCount() == 0));
    }
}
