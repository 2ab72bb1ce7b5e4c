/*
 * Lets the user turn notification sounds on or off. The switch starts from
 * AppState.userInfo.notification_status. Each toggle updates that field at once and sends a
 * request tagged Setting_in_ac to Settings/userNotificationUpdate. Replies come back as
 * AsyncCallback_event while the screen is started, and a status of 900 shows an error toast
 * without turning the switch back.
 */
package com.velvevo.tracker.Menu_ex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.velvevo.tracker.Api.RequestTask;
import com.velvevo.tracker.Events.AsyncCallback_event;
import com.velvevo.tracker.R;
import com.velvevo.tracker.Utils.AppState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting_in_ac extends AppCompatActivity {

    private String exTag = "Setting_in_ac";
    private Toolbar toolbar;
    private TextView notificationStatus;
    private Switch notificationSwitch;

    private EventBus eventBus = EventBus.getDefault();

    /**
     * Builds the JSON body from the stored token, the chosen type and a random number from
     * 10000000 to 19999999. It hands the body to RequestTask with exTag, so the reply can be
     * matched later.
     */
    private void sendSettingsUpdate(byte notif_type, String path_url) throws JSONException {
        int rnd = (int) (Math.random() * 10000000) + 10000000;

        JSONObject entity = new JSONObject();
        entity.put("user_key", AppState.token);
        entity.put("notification_type", notif_type);
        entity.put("rnd_number", rnd);

        try {
            RequestTask rqTask = new RequestTask(exTag);
            rqTask.execute(entity.toString(), path_url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updateNotificationStatus(byte notif_status) {
        // The local value changes before the request is sent, and a failed request does not undo
        // it.
        AppState.userInfo.setNotification_status(notif_status);
        try {
            sendSettingsUpdate(notif_status, "Settings/userNotificationUpdate");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_in_screen_ac);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(this.getString(R.string.menu_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        notificationSwitch = (Switch) findViewById(R.id.notification_switch);
        notificationStatus = (TextView) findViewById(R.id.notification_status);
        // Only 1 counts as on; any other value shows the switch off.
        if (AppState.userInfo.notification_status == 1) {
            notificationSwitch.setChecked(true);
            notificationStatus.setText(this.getString(R.string.alert_sound_on_text));
        } else {
            notificationSwitch.setChecked(false);
            notificationStatus.setText(this.getString(R.string.alert_sound_off_text));
        }
        // The listener is attached after the first setChecked, so loading the saved state does not
        // send an update.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Plays the click sound by hand for every change, including each user toggle.
                buttonView.playSoundEffect(SoundEffectConstants.CLICK);
                if (isChecked) {
                    notificationStatus.setText(Setting_in_ac.this.getString(R.string.alert_sound_on_text));
                    updateNotificationStatus((byte) 1);
                } else {
                    notificationStatus.setText(Setting_in_ac.this.getString(R.string.alert_sound_off_text));
                    updateNotificationStatus((byte) 0);
                }
            }
        });
    }

    @Subscribe
    public void onMessageEvent(AsyncCallback_event event) throws JSONException {
        // Matching on exTag skips replies meant for other screens; an empty reply is ignored.
        if (event.getExTag().equals(exTag)) {
            String str_response = event.getData();
            if (!str_response.equals("")) {
                JSONObject json_data = new JSONObject(str_response);
                int status_code = json_data.getInt("status");
                if (status_code == 900) {
                    Toast.makeText(this, getString(R.string.global_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so replies that arrive while the screen is
        // hidden are not handled here.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }
}
