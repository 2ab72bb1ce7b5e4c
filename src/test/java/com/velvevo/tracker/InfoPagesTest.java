/*
 * Checks that each info page opens the right header and URL in Program_info and that Up returns to
 * the screen it came from. Two pages are reached from the login screen's texts and three from the
 * Info menu after an admin signs in.
 */
package com.velvevo.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.velvevo.tracker.App_login.Program_info;
import com.velvevo.tracker.App_login.Users;
import com.velvevo.tracker.Menu_ex.Menu_info_ac;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** The info pages from the login texts and from the Info menu. */
public class InfoPagesTest extends HostCase {

    @Test
    public void loginTextsOpenPagesTwoAndThree() {
        host.launch();
        assertTrue(shows(Users.class));
        openAndGoBack(R.id.info_text1_txt, 2, Users.class);
        openAndGoBack(R.id.info_text2_txt, 3, Users.class);
    }

    @Test
    public void infoMenuOpensPagesOneToThree() {
        admin("info@example.com");
        shadowOf(host.top()).clickMenuItem(R.id.menu_info);
        assertTrue(shows(Menu_info_ac.class));
        assertEquals(app.getString(R.string.menu_information), title());
        openAndGoBack(R.id.info_btn1, 1, Menu_info_ac.class);
        openAndGoBack(R.id.info_btn2, 2, Menu_info_ac.class);
        openAndGoBack(R.id.info_btn3, 3, Menu_info_ac.class);
    }

    private void openAndGoBack(int button, int page, Class<?> from) {
        click(button);
        assertTrue(shows(Program_info.class));
        // Pages are 1-based: page 2 picks headers[1], info_header2, and expects the URL ending in
        // /Index/2.
        int[] headers = {R.string.info_header1, R.string.info_header2, R.string.info_header3};
        assertEquals(app.getString(headers[page - 1]), title());
        assertEquals("http://www.tracker-app.example/Info/Index/" + page,
                shadowOf((WebView) view(R.id.info_webview)).getLastLoadedUrl());
        // Calls onOptionsItemSelected directly with the home id, the action bar's Up button,
        // instead of pressing back.
        host.top().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(shows(from));
    }

    private String title() {
        // String.valueOf turns a null title into "null", so a missing title fails the assertEquals
        // instead of throwing.
        return String.valueOf(((AppCompatActivity) host.top()).getSupportActionBar().getTitle());
    }
}
