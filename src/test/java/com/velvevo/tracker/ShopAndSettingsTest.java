/*
 * Covers what the main menu opens. The profile shows name, email, type and a dashed tracker code,
 * for both an admin and a follower of that admin's network. The notification switch keeps a change
 * the server accepted, and a failed change with an unknown key only gives the error toast. The
 * shop raises the log level from 1 to 2 when the purchase is paid and shows an error when it is
 * not.
 */
package com.velvevo.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Switch;
import android.widget.TextView;

import com.velvevo.tracker.Menu_ex.Payments;
import com.velvevo.tracker.Menu_ex.Profil_ac;
import com.velvevo.tracker.Menu_ex.Setting_in_ac;
import com.velvevo.tracker.Utils.AppState;
import com.velvevo.tracker.util.IabHelper;

import org.junit.Test;

/** The profile, the notification setting and the shop from the main screen's menu. */
public class ShopAndSettingsTest extends HostCase {

    @Test
    public void profileShowsNameMailFormattedCodeAndType() {
        String code = admin("pat@example.com");
        open(R.id.menu_profil, Profil_ac.class);
        // Dashes after the third and sixth characters; a code "ABC1234" shows as "ABC-123-4".
        String formatted = code.substring(0, 3) + "-" + code.substring(3, 6) + "-" + code.charAt(6);
        assertEquals("pat", text(R.id.name_surname_tv));
        assertEquals("pat@example.com", text(R.id.email_tv));
        assertEquals(formatted, text(R.id.tracker_code_tv));
        assertEquals(app.getString(R.string.user_administrator_text), text(R.id.app_type_tv));

        reinstall();
        // The follower's profile shows the admin's network code but the tracker type.
        follower("fay@example.com", code);
        open(R.id.menu_profil, Profil_ac.class);
        assertEquals("fay@example.com", text(R.id.email_tv));
        assertEquals(formatted, text(R.id.tracker_code_tv));
        assertEquals(app.getString(R.string.user_tracker_text), text(R.id.app_type_tv));
    }

    @Test
    public void notificationSwitchIsKeptByTheServerAndAnUnknownUserGetsTheError() {
        admin("sam@example.com");
        open(R.id.menu_settings, Setting_in_ac.class);
        assertTrue(this.<Switch>view(R.id.notification_switch).isChecked());
        assertEquals(app.getString(R.string.alert_sound_on_text), text(R.id.notification_status));
        click(R.id.notification_switch);
        assertEquals(app.getString(R.string.alert_sound_off_text), text(R.id.notification_status));

        // With a key the server does not know, this second change fails and shows global_error.
        AppState.token = "unknown";
        click(R.id.notification_switch);
        assertTrue(host.waitFor(() -> app.getString(R.string.global_error).equals(toast())));

        host.close();
        // After a relaunch the switch reads off: the first change was kept and the failed one was
        // not.
        host.launch();
        assertTrue(shows(R.id.pager));
        open(R.id.menu_settings, Setting_in_ac.class);
        assertFalse(this.<Switch>view(R.id.notification_switch).isChecked());
        assertEquals(app.getString(R.string.alert_sound_off_text), text(R.id.notification_status));
    }

    @Test
    public void shopRaisesTheLogLevelWhenPaidAndFailsUnpaid() {
        admin("shy@example.com");
        assertTrue(shows(R.id.log_status_tv));
        assertEquals(app.getString(R.string.log_level_1), text(R.id.log_status_tv));
        // Paid state is static and open() does not reset it, so finally sets it back even when an
        // assertion fails.
        IabHelper.setPaidForTest(true);
        try {
            shadowOf(host.top()).clickMenuItem(R.id.shop);
            assertTrue(host.waitFor(() -> "Payment Successfull".equals(toast())));
            assertTrue(shows(MainActivity.class));
        } finally {
            IabHelper.setPaidForTest(false);
        }
        host.close();
        host.launch();
        assertTrue(shows(R.id.log_status_tv));
        // The level is read after a relaunch, so the new value comes from what was stored, not
        // from the screen that made the purchase.
        assertEquals(app.getString(R.string.log_level_2), text(R.id.log_status_tv));

        shadowOf(host.top()).clickMenuItem(R.id.shop);
        assertTrue(host.waitFor(() -> "Payment Error".equals(toast())));
        assertTrue(shows(MainActivity.class));
    }

    private void open(int menuItem, Class<?> screen) {
        shadowOf(host.top()).clickMenuItem(menuItem);
        assertTrue(shows(screen));
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }
}
