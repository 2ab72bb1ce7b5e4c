/*
 * Displays the signed-in user's profile. The name and email come from the com.velvevo.tracker
 * preferences, while the tracker code and account type come from AppState. The screen is filled
 * once in onCreate, and its only other action is the toolbar's back arrow.
 */
package com.velvevo.tracker.Menu_ex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.velvevo.tracker.R;
import com.velvevo.tracker.Utils.AppState;

public class Profil_ac extends AppCompatActivity {

    private Toolbar toolbar;
    private SharedPreferences preferences;

    private String nameSurname;
    private String email;

    private TextView nameSurnameView;
    private TextView emailView;
    private TextView trackerCodeView;
    private TextView appTypeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profil_screen_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(this.getString(R.string.menu_profil));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        preferences = getSharedPreferences("com.velvevo.tracker", MODE_PRIVATE);
        // A missing key gives null, which setText shows as empty text.
        email = preferences.getString("com.velvevo.sharedpreferences.user_email_adresse", null);
        nameSurname = preferences.getString("com.velvevo.sharedpreferences.user_name_surname", null);

        nameSurnameView = (TextView) findViewById(R.id.name_surname_tv);
        emailView = (TextView) findViewById(R.id.email_tv);
        trackerCodeView = (TextView) findViewById(R.id.tracker_code_tv);
        appTypeView = (TextView) findViewById(R.id.app_type_tv);

        emailView.setText(email);
        nameSurnameView.setText(nameSurname);

        // Needs AppState.userInfo to be loaded and the code to have at least seven characters, or
        // this throws. For example ABCDEFG becomes ABC-DEF-G, and characters after the seventh are
        // not shown.
        String tracker_code = AppState.userInfo.tracker_code;
        String tc_f1 = tracker_code.substring(0, 3);
        String tc_f2 = tracker_code.substring(3, 6);
        String tc_f3 = tracker_code.substring(6, 7);
        String tc_f = tc_f1 + "-" + tc_f2 + "-" + tc_f3;
        trackerCodeView.setText(tc_f);

        // appType 1 shows the administrator label; every other value shows the tracker label.
        if (AppState.appType == 1) {
            appTypeView.setText(this.getString(R.string.user_administrator_text));
        } else {
            appTypeView.setText(this.getString(R.string.user_tracker_text));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else return super.onOptionsItemSelected(item);
    }
}
