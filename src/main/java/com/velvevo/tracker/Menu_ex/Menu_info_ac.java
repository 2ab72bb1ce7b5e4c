/*
 * Shows the information menu with three tappable rows, each opening Program_info at a different
 * page. The activity is the one click listener for all rows and maps the tapped view id to page 1,
 * 2 or 3; any other id does nothing. The toolbar's home arrow acts like the back button.
 */
package com.velvevo.tracker.Menu_ex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.velvevo.tracker.App_login.Program_info;
import com.velvevo.tracker.R;

public class Menu_info_ac extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private LinearLayout infoButton1, infoButton2, infoButton3;

    private void openInfoPage(byte pageNumber) {
        Intent intent = new Intent(this, Program_info.class);
        // The page number is stored as a byte extra, so the receiver has to read it with
        // getByteExtra; getIntExtra would not find it as an int.
        intent.putExtra("pageNumber", pageNumber);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.info_btn1:
                openInfoPage((byte) 1);
                break;
            case R.id.info_btn2:
                openInfoPage((byte) 2);
                break;
            case R.id.info_btn3:
                openInfoPage((byte) 3);
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_info_screen_ac);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(this.getString(R.string.menu_information));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // These lookups must come after setContentView, because findViewById searches the inflated
        // layout.
        infoButton1 = (LinearLayout) findViewById(R.id.info_btn1);
        infoButton2 = (LinearLayout) findViewById(R.id.info_btn2);
        infoButton3 = (LinearLayout) findViewById(R.id.info_btn3);

        infoButton1.setOnClickListener(this);
        infoButton2.setOnClickListener(this);
        infoButton3.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the home arrow as handled; every other item falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else return super.onOptionsItemSelected(item);
    }
}
