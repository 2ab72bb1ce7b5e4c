/*
 * Delivers pushes by starting the app's messaging service with a MESSAGING_EVENT intent, then
 * reads every notification posted so far. A type 1 (join) push names the follower and the admin's
 * tracker code and makes the app load a new user info object. A type 2 push shows only when a user
 * key is stored and AppState.loggedIn is false.
 */
package com.velvevo.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velvevo.tracker.Repo.Repo_user_info;
import com.velvevo.tracker.Utils.AppState;

import java.util.List;

import org.junit.Test;

/** Pushes from FirebaseMessagingService. */
public class PushTest extends HostCase {

    private List<Notification> push(String type, String name) {
        // Setting the package makes the intent explicit to this app, so it reaches its own
        // messaging service.
        app.startService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("push_type", type).putExtra("name_surname", name));
        host.settle();
        // The list is cumulative over the test, so a later size of 1 means only one push has
        // posted anything.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification n) {
        return shadowOf(n).getContentText().toString();
    }

    @Test
    public void joinPushNamesTheFollowerAndCodeAndRefreshesTheUserInfo() {
        String code = admin("boss15@example.com");
        Repo_user_info before = AppState.userInfo;
        // The plus sign in the name comes out as a space in the text: "Ali+Kaya" gives "Ali Kaya".
        List<Notification> shown = push("1", "Ali+Kaya");
        assertEquals(1, shown.size());
        assertEquals("Ali Kaya " + app.getString(R.string.push_connect_network_text1) + " ' " + code + " ' "
                + app.getString(R.string.push_connect_network_text2), text(shown.get(0)));
        // Compares references, so it waits until the app has replaced the user info object, not
        // until a field changes.
        assertTrue(host.waitFor(() -> AppState.userInfo != before));
        assertEquals(code, AppState.userInfo.tracker_code);
    }

    @Test
    public void joinPushThatStartsTheAppStillNotifies() {
        // Only a key is stored and nothing is launched, so the push arrives with the app not
        // running.
        prefs().edit().putString("com.velvevo.sharedpreferences.user_authentication", "key").commit();
        assertEquals(1, push("1", "Ali").size());
    }

    @Test
    public void sharePushShowsOnlyWhenAUserIsStoredAndNotLoggedIn() {
        // Three cases in turn: no stored key, then stored and logged in, then stored and logged
        // out. Only the last one posts a notification.
        assertTrue(push("2", "Ali").isEmpty());
        prefs().edit().putString("com.velvevo.sharedpreferences.user_authentication", "key").commit();
        AppState.loggedIn = true;
        assertTrue(push("2", "Ali").isEmpty());
        AppState.loggedIn = false;
        List<Notification> shown = push("2", "Ali");
        assertEquals(1, shown.size());
        assertEquals("Ali " + app.getString(R.string.push_connect_network_text3), text(shown.get(0)));
    }
}
