/*
 * Covers sign-in on the Users screen, the two cases that end in the global error toast, and the
 * back key. A successful sign-in stores the user key, email and name in preferences and opens
 * ChooseType. A failed one stays on Users and stores no key. On MainActivity, ChooseType and Users
 * the back key sends a home intent and leaves the activity open on top.
 */
package com.velvevo.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.velvevo.tracker.Api.RequestTask;
import com.velvevo.tracker.App_login.ChooseType;
import com.velvevo.tracker.App_login.Users;
import com.velvevo.tracker.Utils.AppState;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sign-in on the login screen, and the back key on the login, type and main screens. */
public class LoginTest extends HostCase {
    /**
     * Preference key for the stored user key; after sign-in it holds the same value as
     * AppState.token.
     */
    private static final String KEY = "com.velvevo.sharedpreferences.user_authentication";

    @Test
    public void signInSavesTheUserAndOpensTheTypeChooser() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("login@example.com", "com.google"));
        host.launch();
        assertTrue(shows(R.id.sign_in_btn));
        assertFalse(view(R.id.preparing_ly).isShown());
        click(R.id.sign_in_btn);
        assertTrue(shows(ChooseType.class));
        assertTrue(prefs().getString(KEY, "").length() > 0);
        assertEquals(AppState.token, prefs().getString(KEY, null));
        assertEquals("login@example.com", prefs().getString("com.velvevo.sharedpreferences.user_email_adresse", null));
        assertEquals("login", prefs().getString("com.velvevo.sharedpreferences.user_name_surname", null));
    }

    @Test
    public void noDeviceAccountOrAWrongPasswordShowsTheErrorToast() throws Exception {
        RequestTask task = new RequestTask("x");
        task.execute((Object[]) new String[] {new JSONObject().put("email", "taken@example.com").put("password", "other")
                .put("name_surname", "taken").put("gcm_code", "g").put("device_name", "d")
                .put("device_language", "US").toString(), "Users/userLoginRegister"});
        // The registration must finish before the app starts, or the sign-in could race it.
        assertTrue(host.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED));
        String error = app.getString(R.string.global_error);

        // No device account has been added yet, so this first press covers the no-account case.
        host.launch();
        assertTrue(shows(R.id.sign_in_btn));
        click(R.id.sign_in_btn);
        assertTrue(host.waitFor(() -> error.equals(toast())));

        host.close();
        // Clears the first error toast, so the second wait cannot pass on the old text.
        ShadowToast.reset();
        shadowOf(AccountManager.get(app)).addAccount(new Account("taken@example.com", "com.google"));
        host.launch();
        assertTrue(shows(R.id.sign_in_btn));
        click(R.id.sign_in_btn);
        assertTrue(host.waitFor(() -> error.equals(toast())));
        assertTrue(host.top() instanceof Users);
        // The failed sign-in writes no key.
        assertNull(prefs().getString(KEY, null));
    }

    @Test
    public void backKeyOnMainTypeAndLoginScreensGoesHome() {
        admin("back@example.com");
        // The key is kept before reinstall clears the preferences.
        String key = AppState.token;
        backGoesHome(MainActivity.class);

        reinstall();
        // A seen info status plus a key, but no app_type, opens ChooseType.
        prefs().edit().putInt("com.velvevo.sharedpreferences.appInfo_status", 1).putString(KEY, key).commit();
        host.launch();
        backGoesHome(ChooseType.class);

        host.close();
        // Without a key the next launch opens Users.
        prefs().edit().remove(KEY).commit();
        host.launch();
        backGoesHome(Users.class);
    }

    private void backGoesHome(Class<? extends Activity> screen) {
        Activity top = host.top();
        assertTrue(screen.isInstance(top));
        // Counts the intents sent out of the app before the key, so get(before) below is the first
        // one the key caused.
        int before = host.outside.size();
        // Both halves of the press are sent, since handlers may act on either the down or the up
        // event.
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(host.waitFor(() -> host.outside.size() > before));
        assertTrue(host.outside.get(before).hasCategory(Intent.CATEGORY_HOME));
        // Back sends the user home but does not finish the screen, which stays on top.
        assertFalse(top.isFinishing());
        assertEquals(top, host.top());
    }
}
