/*
 * Lets a signed-in user pick a role. The admin button sends type 1 with an empty code; the
 * follower button sends type 2 with a seven-character tracker code from the masked input. Both go
 * through updateUserType, which posts a JSON payload via RequestTask tagged "ChooseType_ac", and
 * onMessageEvent, registered only between onStart and onStop, saves the role to shared preferences
 * on success and opens MainActivity. userType is set before the request so the reply handler knows
 * which path was taken.
 */
package com.velvevo.tracker.App_login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velvevo.tracker.Api.RequestTask;
import com.velvevo.tracker.Events.AsyncCallback_event;
import com.velvevo.tracker.MainActivity;
import com.velvevo.tracker.R;
import com.velvevo.tracker.Utils.AppState;
import com.velvevo.tracker.Utils.KeyboardUtils;
import com.velvevo.tracker.Utils.MaskedEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseType extends Activity implements View.OnClickListener {
    private LinearLayout adminBtn, followerBtn;
    private MaskedEditText trackerInput;
    private RelativeLayout loader, globalLayout;

    private SharedPreferences.Editor prefsEditor;//use for permanently save data on phone
    /**
     * Results with any other tag are ignored, since every RequestTask posts to the same default
     * bus.
     */
    private String tag = "ChooseType_ac";//this tag identifies this activity's AsyncTask results
    private EventBus eventBus = EventBus.getDefault();//use for communication between another class or AsyncTask
    /**
     * 1 for admin, 2 for follower; read back in onMessageEvent to decide what to persist.
     */
    private int userType = 0;
    private String trackerCode;

    ///////////////////////////////////////////////////////////////
    //this method open user main menu
    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
    }

    ///////////////////////////////////////////////////////////////
    //this method send the user_type to server
    private void sendUserType(byte type, String code){
        loader.setVisibility(View.VISIBLE);

        // A JSONException from building the payload is only logged, so no request is sent and the
        // loader stays visible.
        try {
            updateUserType(type, code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////
    //this method update the user type
    private void updateUserType(byte type, String code) throws JSONException {
        int start = 10000000;
        int end = 19999999;
        int rndNumber = (int) (Math.random() * (end - start + 1)) + start;//generate a random number between start and end

        JSONObject jsonObject = new JSONObject();

        // Holds the code that Users stores in AppState.token after a successful login.
        jsonObject.put("user_key", AppState.token);

        jsonObject.put("user_type", type);

        jsonObject.put("tracker_code", code);

        jsonObject.put("rnd_number", rndNumber);//append random number to request

        try {
            RequestTask requestTask = new RequestTask(tag);
            // The task encrypts this JSON and posts it to the given path; the reply comes back as
            // an AsyncCallback_event carrying tag.
            requestTask.execute(new String[]{jsonObject.toString(), "Settings/userTypeUpdate"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.admin_btn:
                userType = 1;
                sendUserType((byte) 1, "");

                break;
            case R.id.follower_btn:
                // Empty input and any length other than seven set an error on the field and send
                // nothing; exactly seven characters proceed.
                trackerCode = trackerInput.getRawText(true).toString();

                if(trackerCode.length() == 0){
                    trackerInput.setError(getString(R.string.ch_tracker_code_notenter_error_text));
                }else if(trackerCode.length() == 7){
                    KeyboardUtils.hideKeyboard(trackerInput, this);

                    userType = 2;
                    sendUserType((byte) 2, trackerCode);
                }else {
                    trackerInput.setError(getString(R.string.ch_tracker_enter_all_network_code));
                }

                break;
            case R.id.global_layout:
                // Tapping the background dismisses the keyboard; sound effects on that layout are
                // turned off in onCreate so the tap is silent.
                KeyboardUtils.hideKeyboard(trackerInput, this);

                break;
        }
    }
    ////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_screen_layout);

        this.adminBtn = (LinearLayout) this.findViewById(R.id.admin_btn);
        this.followerBtn = (LinearLayout) this.findViewById(R.id.follower_btn);
        this.trackerInput = (MaskedEditText) this.findViewById(R.id.tracker_code);
        this.loader = (RelativeLayout) this.findViewById(R.id.mloader);
        this.globalLayout = (RelativeLayout) this.findViewById(R.id.global_layout);

        // Kept for the activity's life; values put into it reach disk only when onMessageEvent
        // calls commit.
        prefsEditor = getSharedPreferences("com.velvevo.tracker", MODE_PRIVATE).edit();

        adminBtn.setOnClickListener(this);
        followerBtn.setOnClickListener(this);

        globalLayout.setSoundEffectsEnabled(false);
        globalLayout.setOnClickListener(this);

        trackerInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Clears the error set by onClick as soon as the field holds any text again.
                if(trackerInput.getText().length() > 0) {
                    trackerInput.setError(null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    ////////////////////////////////////////////////////////////////
    //override backbutton
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the user to the home screen instead of finishing, so back is consumed here and
        // never returns to the previous activity; repeated key events fall through to default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    ////////////////////////////////////////////////////////////////
    @Subscribe
    public void onMessageEvent(AsyncCallback_event event) throws JSONException {
        // Runs on the posting thread, which for RequestTask is the UI thread via onPostExecute, so
        // views can be changed directly.
        if (event.getExTag().equals(tag)) {
            //stop loader img on the screen
            loader.setVisibility(View.GONE);

            String data = event.getData();//take server message

            // An empty string is how RequestTask reports any failure, so it gets the generic error
            // toast.
            if(data.length() > 0 ) {
                JSONObject obj = new JSONObject(data);
                int state = obj.getInt("status");

                //take user_log_type on server response
                int userLogType = 0;

                // Only statuses 200, 900 and 901 are handled; any other status just hides the
                // loader with no message.
                if(state == 900){
                    Toast.makeText(this, getString(R.string.global_error), Toast.LENGTH_LONG).show();
                }else if(state == 200) {
                    prefsEditor.putInt("com.velvevo.sharedpreferences.app_type", userType);

                    // Only the admin path sets AppState.appType here; the follower path instead
                    // saves the reply's "code" field as the log type.
                    if(userType == 1){
                        //set user type to AppState
                        AppState.appType = userType;
                    }else{
                        userLogType = obj.getInt("code");
                        prefsEditor.putInt("com.velvevo.sharedpreferences.app_log_type", userLogType);
                    }

                    // commit writes synchronously, so the stored role is on disk before
                    // MainActivity starts.
                    prefsEditor.commit();

                    openMain();
                }else if(state == 901){
                    Toast.makeText(this, getString(R.string.ch_tracker_network_notfound_text), Toast.LENGTH_LONG).show();
                }
            }else{//no answer from the server
                Toast.makeText(this, getString(R.string.global_error), Toast.LENGTH_LONG).show();
            }
        }
    }
    ////////////////////////////////////////////////////////////////
    @Override
    protected void onStart() {
        super.onStart();

        // Paired with unregister in onStop, so replies arriving while the activity is stopped are
        // not delivered here.
        eventBus.register(this);
    }

    ////////////////////////////////////////////////////////////////
    @Override
    protected void onStop() {
        super.onStop();

        eventBus.unregister(this);
    }
}
