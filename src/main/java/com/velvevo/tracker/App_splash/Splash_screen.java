/*
 * Shows the splash layout and records the first-run flag in the app's private preferences. After
 * one second it opens Users and finishes itself.
 */
package com.velvevo.tracker.App_splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.velvevo.tracker.App_login.Users;
import com.velvevo.tracker.R;

/**
 * First-run screen: marks the app info as shown, so the next start passes MainActivity's first
 * check, then goes on to the login screen.
 */
public class Splash_screen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_layout);

        // commit() writes synchronously, so the flag is stored before the delayed jump can start
        // the next screen.
        getSharedPreferences("com.velvevo.tracker", MODE_PRIVATE)
                .edit()
                .putInt("com.velvevo.sharedpreferences.appInfo_status", 1)
                .commit();

        // The Handler is created on the UI thread, so the Runnable also runs there once the 1000
        // ms have passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Splash_screen.this, Users.class));
                // finish() drops the splash from the back stack, so Back from Users never returns
                // here.
                finish();
            }
        }, 1000);
    }
}
