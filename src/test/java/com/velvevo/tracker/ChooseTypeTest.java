/*
 * Robolectric tests for the choose-type screen. They cover an administrator creating a network, a
 * follower code checked first for emptiness, then length, then existence on the server, an
 * unreachable server, and the MaskedEditText that formats and strips the code.
 */
package com.velvevo.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvevo.tracker.App_login.ChooseType;
import com.velvevo.tracker.Utils.AppState;
import com.velvevo.tracker.Utils.MaskedEditText;

import org.junit.Test;

import stubs.AppHost;

/** The type chooser (administrator, follower code checks and statuses) and the code mask. */
public class ChooseTypeTest extends HostCase {
    /**
     * Preference key for the chosen role: 1 for administrator, 2 for follower, and 0 while none is
     * chosen.
     */
    private static final String TYPE = "com.velvevo.sharedpreferences.app_type";

    @Test
    public void adminGetsANetworkAndTheAdminScreen() {
        String code = admin("chief@example.com");
        assertEquals(1, prefs().getInt(TYPE, 0));
        assertEquals(code, AppHost.tracker.trackerCodeOf(AppState.token));
        assertNull(view(R.id.tracker_recycler_view));
    }

    @Test
    public void followerCodeIsCheckedAndAnUnknownNetworkRefused() {
        signIn("lost@example.com");
        MaskedEditText input = view(R.id.tracker_code);
        click(R.id.follower_btn);
        // An empty field gives the not-entered error, and a 5-digit code gives the incomplete-code
        // error, both before any request is made.
        assertEquals(app.getString(R.string.ch_tracker_code_notenter_error_text), String.valueOf(input.getError()));
        input.setText("12345");
        click(R.id.follower_btn);
        assertEquals(app.getString(R.string.ch_tracker_enter_all_network_code), String.valueOf(input.getError()));
        input.setText("0123456");
        click(R.id.follower_btn);
        // A full code unknown to the server gives a toast. The screen stays and no role is stored.
        assertTrue(host.waitFor(() -> app.getString(R.string.ch_tracker_network_notfound_text).equals(toast())));
        assertTrue(host.top() instanceof ChooseType);
        assertEquals(0, prefs().getInt(TYPE, 0));
    }

    @Test
    public void noAnswerFromTheServerShowsTheErrorToast() {
        signIn("unreached@example.com");
        String proxyPort = System.getProperty("https.proxyPort");
        // Proxy port 1 makes every HTTPS request fail. The finally block restores the port so
        // later tests reach the stub again.
        System.setProperty("https.proxyPort", "1"); // nothing listens there
        try {
            click(R.id.admin_btn);
            assertTrue(host.waitFor(() -> app.getString(R.string.global_error).equals(toast())));
        } finally {
            System.setProperty("https.proxyPort", proxyPort);
        }
        // The loader must be hidden again after the failure.
        assertFalse(view(R.id.mloader).isShown());
        assertTrue(host.top() instanceof ChooseType);
    }

    @Test
    public void followerJoinsANetworkByItsMaskedCode() {
        String code = admin("owner@example.com");
        reinstall();
        signIn("member@example.com");
        MaskedEditText input = view(R.id.tracker_code);
        // Letters are dropped and digits beyond the mask's seven are ignored. For code 1234567,
        // typing "123ab456742" shows "123-456-7", and the raw text is "1234567".
        input.setText(code.substring(0, 3) + "ab" + code.substring(3) + "42");
        assertEquals(code.substring(0, 3) + "-" + code.substring(3, 6) + "-" + code.substring(6), input.getText().toString());
        assertEquals(code, input.getRawText(true).toString());
        MaskedEditText given = new MaskedEditText(host.top(), null, "999-999-9");
        given.setText("1234567");
        assertEquals("123-456-7", given.getText().toString());
        click(R.id.follower_btn);
        assertTrue(shows(R.id.tracker_recycler_view));
        // Joining stores role 2 and the default log level 1, which Engine reads at start.
        assertEquals(2, prefs().getInt(TYPE, 0));
        assertEquals(1, prefs().getInt("com.velvevo.sharedpreferences.app_log_type", 0));
        assertEquals(code, AppHost.tracker.trackerCodeOf(AppState.token));
    }
}
