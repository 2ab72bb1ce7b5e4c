/*
 * Signs the user in with a Google account and registers them with the server. onCreate checks
 * Google Play Services, builds the API client and starts RefleshTokenService while a pulsing
 * preparing layout is shown; an event tagged gcmTag with a non-empty code stores it and reveals
 * the sign-in button, and an empty one restarts the service. Tapping sign-in connects the client,
 * onConnected reads the profile, register posts it via RequestTask, and the reply tagged
 * activityTag saves the returned code and opens ChooseType. Events reach onMessageEvent only
 * between onStart and onStop.
 */
package com.velvevo.tracker.App_login;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvevo.tracker.Api.RequestTask;
import com.velvevo.tracker.Events.AsyncCallback_event;
import com.velvevo.tracker.GCM_ex.RefleshTokenService;
import com.velvevo.tracker.R;
import com.velvevo.tracker.Utils.AppState;
import com.velvevo.tracker.Utils.DeviceInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.net.URLEncoder;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login page
*/

public class Users extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private LinearLayout signInLayout, preparingLayout;
    private TextView infoText1, infoText2;
    private RelativeLayout loader;

    /**
     * Set to 1 once the token code arrives; both fade listeners check it to end their loop.
     */
    private int loaded = 0;
    private SharedPreferences.Editor prefsEditor;//use for permanently save data on phone
    private AlphaAnimation fadeIn, fadeOut;
    private String activityTag = "Users_activity";
    private String gcmTag = "Users_activity_gcm";
    /**
     * Filled only by an event tagged gcmTag; showSignIn runs only after it is set, so the sign-in
     * button appears once a code exists.
     */
    private String gcmCode;
    public String email;
    public String password;
    public String nameSurname;
    private GoogleApiClient apiClient = null;
    private EventBus eventBus = EventBus.getDefault();//use for communication between another class or AsyncTask

    ////////////////////////////////////////////////////////////////////////////////////
    //this method open Program infos pages
    private void openProgramInfo(byte page){
        Intent actionIntent = new Intent(this, Program_info.class);
        //send page number to Program_info activity for showed proper page
        actionIntent.putExtra("pageNumber", page);
        startActivity(actionIntent);
    }
    ////////////////////////////////////////////////////////////////////////////////////
    //this method send the login user params to server
    private void register(String mail, String password, String name_surname) throws JSONException {
        // Sends the Google profile as the login; name, token code and device name go through the
        // single-argument URLEncoder.encode, which uses the platform default charset, while email,
        // password and language are sent as they are.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("email",  mail);
        jsonObject.put("password", password);
        // A null name or gcmCode makes URLEncoder.encode throw NullPointerException, which reaches
        // the catch in fetchGoogleProfile, hiding the loader and showing the generic error.
        jsonObject.put("name_surname", URLEncoder.encode(name_surname));
        jsonObject.put("gcm_code", URLEncoder.encode(gcmCode));
        jsonObject.put("device_name", URLEncoder.encode(DeviceInfo.getDeviceName()));
        jsonObject.put("device_language", Locale.getDefault().getLanguage());

        try {
            RequestTask requestTask = new RequestTask(activityTag);
            // Posts to "Users/userLoginRegister"; the reply arrives in onMessageEvent as an event
            // tagged activityTag.
            requestTask.execute(new String[]{jsonObject.toString(), "Users/userLoginRegister"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    ///////////////////////////////////////////////////////////////
    private boolean checkPlayServices() {
        // Returns true only when Play Services is ready; a user-recoverable problem shows the
        // platform's dialog and anything else a toast, and in both cases onCreate skips building
        // the client and starting the token service.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        1000).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
            }
            return false;
        }
        return true;
    }
    ///////////////////////////////////////////////////////////////
    //this method pick the profile informations
    private void fetchGoogleProfile() {

        try {
            // A null profile shows the error toast but leaves the loader visible.
            if (Plus.PeopleApi.getCurrentPerson(apiClient) != null) {
                Person currentPerson = Plus.PeopleApi.getCurrentPerson(apiClient);
                // The profile id is sent as password; all three values are kept on the activity
                // because onMessageEvent later saves email and nameSurname.
                password = currentPerson.getId();
                nameSurname = currentPerson.getDisplayName();
                email = Plus.AccountApi.getAccountName(apiClient);

                try {
                    //send server user profile
                    register(email, password, nameSurname);

                } catch (Exception e) {
                    e.printStackTrace();
                    loader.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), getString(R.string.global_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.global_error), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loader.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), getString(R.string.global_error), Toast.LENGTH_LONG).show();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////
    private void startTokenService(){
        startService(new Intent(this, RefleshTokenService.class));
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //this method create aniamation for screen, we use this method for make more beautiful user interface
    private void setupAnimations(){
        // Each animation starts the other when it ends, pulsing preparingLayout in 1000 ms halves
        // until loaded becomes 1.
        fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;//alphanimation for fade in
        fadeIn.setDuration(1000);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                if(loaded == 0){
                    preparingLayout.startAnimation(fadeOut);
                }
            }
        });

        fadeOut = new AlphaAnimation(1.0f , 0.0f ) ;//alphanimation for fade out
        fadeOut.setDuration(1000);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                if(loaded == 0){
                    preparingLayout.startAnimation(fadeIn);
                }
            }
        });

        // Starts the loop, which keeps running on its own until the gcmTag event sets loaded.
        preparingLayout.startAnimation(fadeIn);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void showSignIn(){
        // Called from onMessageEvent's runOnUiThread block once the token code is known.
        preparingLayout.setVisibility(View.GONE);
        signInLayout.setVisibility(View.VISIBLE);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onConnectionSuspended(int i) {    }
    ///////////////////////////////////////////////////////////////
    @Override
    public void onConnected(Bundle bundle) {
        //take profile informations
        fetchGoogleProfile();
    }

    ///////////////////////////////////////////////////////////////
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // With a resolution, the platform flow is started using the error code as request code,
        // and onActivityResult reconnects on RESULT_OK; if the intent can no longer be sent,
        // connect is retried directly.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, result.getErrorCode());
            } catch (IntentSender.SendIntentException e) {
                apiClient.connect();
            }
        } else {
            // Without a resolution, sign-in ends here with the loader hidden and the generic error
            // toast.
            loader.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), getString(R.string.global_error), Toast.LENGTH_LONG).show();
        }

    }

    ///////////////////////////////////////////////////////////////
    //this method take an API session for oauth methods
    protected synchronized void buildApiClient() {
        // Requests the Plus API with the login scope; connection results come back to this
        // activity's onConnected and onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
    }

    ///////////////////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK reconnects regardless of requestCode; another result leaves the client
        // disconnected and the loader showing.
        if (resultCode == RESULT_OK && !apiClient.isConnected()) {
            apiClient.connect();
        }
    }
    ///////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Connecting leads to onConnected or onConnectionFailed; the loader stays up until the
            // server reply or an error path hides it.
            case R.id.sign_in_btn:
                //connect play service for authentication
                apiClient.connect();
                //show loader for informe user profile is taken
                loader.setVisibility(View.VISIBLE);
            break;
            case R.id.info_text1_txt:
                // The two info links open pages 2 and 3; Program_info reads the number as a byte
                // extra.
                openProgramInfo((byte) 2);
            break;
            case R.id.info_text2_txt:
            openProgramInfo((byte) 3);
            break;
        }
    }

    ///////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.users_layout);

        prefsEditor = getSharedPreferences("com.velvevo.tracker", MODE_PRIVATE).edit();

        this.loader = (RelativeLayout) this.findViewById(R.id.mloader);
        // The sign-in button is this LinearLayout with the sign_in_btn id, so onClick's case for
        // that id handles taps on it.
        this.signInLayout = (LinearLayout) this.findViewById(R.id.sign_in_btn);
        this.preparingLayout = (LinearLayout) this.findViewById(R.id.preparing_ly);
        this.infoText1 = (TextView) this.findViewById(R.id.info_text1_txt);
        this.infoText2 = (TextView) this.findViewById(R.id.info_text2_txt);

        infoText1.setOnClickListener(this);
        infoText2.setOnClickListener(this);
        signInLayout.setOnClickListener(this);

        setupAnimations();

        // Without Play Services apiClient stays null and the token service is not started, so the
        // preparing animation keeps looping.
        if(checkPlayServices()) {
            buildApiClient();
            startTokenService();
        }
    }

    ///////////////////////////////////////////////////////////////
    //override backbutton
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen instead of finishing this login screen; repeated
        // key events fall through.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    ///////////////////////////////////////////////////////////////
    //this method handling with another AsyncTask, when another AsyncTask work finished EventBus message arrived to this method
    @Subscribe
    public void onMessageEvent(AsyncCallback_event event) throws JSONException {
        String exTag = event.getExTag();

        // Two kinds of reply share this handler, told apart by tag: activityTag for the login
        // request and gcmTag for the token code. Events run on the posting thread, which for
        // RequestTask is the UI thread.
        if (exTag.equals(this.activityTag)) {
            String data = event.getData();//take server message

            // An empty reply, RequestTask's failure value, leaves the loader visible and shows
            // nothing.
            if(!data.isEmpty()) {
                //hide loader on the screen
                loader.setVisibility(View.GONE);

                JSONObject obj = new JSONObject(data);
                int messageState = obj.getInt("status");

                // On 200 the returned code is saved with the email and name and copied into
                // AppState.token, which later requests such as ChooseType's send as user_key;
                // statuses other than 200 and 900 are ignored.
                if(messageState == 200){//successfull, go to user type selection
                    String code = obj.getString("code");
                    //save user_authentication to disk
                    prefsEditor.putString("com.velvevo.sharedpreferences.user_authentication", code);
                    //save user_email_adress to disk
                    prefsEditor.putString("com.velvevo.sharedpreferences.user_email_adresse", email);
                    //save user_name_surname to disk
                    prefsEditor.putString("com.velvevo.sharedpreferences.user_name_surname", nameSurname);

                    // commit writes synchronously, so the stored login is on disk before
                    // ChooseType opens.
                    prefsEditor.commit();
                    //set user authentication code to AppState. for send with request.
                    AppState.token = code;

                    Intent actionIntent = new Intent(this, ChooseType.class);
                    startActivity(actionIntent);
                }else if(messageState == 900){//some problem occurred
                    Toast.makeText(this, getString(R.string.global_error), Toast.LENGTH_LONG).show();
                }
            }
        }else if (exTag.equals(this.gcmTag)) {
            String data = event.getData();//take server message

            if(!data.isEmpty()) {
                //set gcmCode
                gcmCode = data;

                // runOnUiThread runs the view change at once when already on the UI thread and
                // posts it otherwise, so it works whichever thread posted the event.
                runOnUiThread(new Runnable() {
                    public void run() {
                        loaded = 1;
                        showSignIn();
                    }
                });
            }else{
                // An empty token code restarts RefleshTokenService, keeping the preparing screen
                // up until a non-empty code arrives.
                startTokenService();
            }
        }
    }
    ////////////////////////////////////////////////////////////////
    @Override
    protected void onStart() {
        super.onStart();

        eventBus.register(this);
    }
    ////////////////////////////////////////////////////////////////
    @Override
    protected void onStop() {
        super.onStop();

        if (apiClient != null) {
            // Checked for null because apiClient is never built when Play Services is unavailable;
            // a later sign-in tap connects again.
            apiClient.disconnect();
        }

        // Paired with register in onStart, so replies arriving while stopped are not delivered
        // here.
        eventBus.unregister(this);
    }

}
