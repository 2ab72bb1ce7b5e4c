/*
 * The main screen decides where a user goes from network state, login state and saved preferences,
 * then builds one of two layouts. If AppState already reports a login, content is built at once.
 * Otherwise the saved token and app type are restored, the Main_task service is started, and
 * setupContent waits for its local broadcast. Missing data opens the splash, login or type chooser
 * screen instead. App type 1 gets a two-page pager. Any other type gets a single tracker fragment
 * and keeps the Engine service running, with its broadcasts relayed to that fragment as EventBus
 * events.
 */
package com.velvevo.tracker;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.velvevo.tracker.Api.RequestTask;
import com.velvevo.tracker.App_login.ChooseType;
import com.velvevo.tracker.App_login.Users;
import com.velvevo.tracker.App_splash.Splash_screen;
import com.velvevo.tracker.Background_task.Main_task;
import com.velvevo.tracker.Engine.Engine;
import com.velvevo.tracker.Events.AsyncCallback_event;
import com.velvevo.tracker.Events.Engine_Status_event;
import com.velvevo.tracker.Events.Remove_Callback_event;
import com.velvevo.tracker.Menu_ex.Menu_info_ac;
import com.velvevo.tracker.Menu_ex.Profil_ac;
import com.velvevo.tracker.Menu_ex.Setting_in_ac;
import com.velvevo.tracker.Menu_ex.Payments;
import com.velvevo.tracker.Tracker.Tracker_nearby_ac;
import com.velvevo.tracker.Tracker.TrackerFragment;
import com.velvevo.tracker.Utils.AppState;
import com.velvevo.tracker.fragments.LocationMapFragment;
import com.velvevo.tracker.fragments.LogFragment;
import com.velvevo.tracker.fragments.TabSwitchListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TabSwitchListener lets fragments move the pager through selectTab, which works only once the app
 * type 1 layout has assigned the pager.
 */
public class MainActivity extends AppCompatActivity implements TabSwitchListener{

    // ************** JNI *********************
    static {
        // The static block runs once, when the class is first initialized, so native-lib is loaded
        // before either native method below can be called.
        System.loadLibrary("native-lib");
    }

    /**
     * Both are static native methods bound to native-lib at load time, so they can be called
     * without an instance.
     */
    public static native String getSkey();
    public static native String getPkey();

    //*************************************************
    private Toolbar toolbar;

    private String tag = "MainActivity";

    /**
     * Holds the default bus that EventBus.getDefault() returns elsewhere in this class, so
     * registration here and the posts below use one bus.
     */
    public EventBus eventBus = EventBus.getDefault();

    //shared preferences data
    private int appInfoStatus;
    private String userKey;
    private int appType;

    /**
     * Set when Main_task is started and cleared after its first success broadcast, so setupContent
     * runs once per start even if more success broadcasts arrive.
     */
    private boolean mainTaskPending = false;

    private Intent serviceIntent;

    private ViewPager pager;
    private MainPagerAdapter pagerAdapter;

    private FragmentTransaction fragmentTransaction;
    private TrackerFragment backgroundFragment;

    private void postRequest(String path) throws JSONException {
        // Math.random() is in [0,1), so the cast gives 0..9,999,999, and adding 10,000,000 gives
        // 10,000,000..19,999,999, which is always eight digits.
        int rnd_number = (int)(Math.random() * 10000000) + 10000000;

        JSONObject postData = new JSONObject();
        postData.put("user_key", AppState.token);
        postData.put("tracker_code",AppState.userInfo.tracker_code);
        postData.put("rnd_number",rnd_number);

        try {
            // The tag passed to RequestTask is matched in onMessageEvent, which is where the
            // response is handled. Any exception from execute is only printed.
            new RequestTask(tag).execute(postData.toString(),path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //services checking
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and each is compared by fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Returns true whenever the system reports any active network info, and false when it
        // reports none.
        return cm.getActiveNetworkInfo() != null;
    }


    //****************************************************
    //
    //******** main task service logz *******************
    //
    //****************************************************
    private void startMainTask() {
        // Clears every notification posted by this app before the background task starts.
        cancelNotifications();
        mainTaskPending = true;
        serviceIntent = new Intent(MainActivity.this, Main_task.class);
        startService(serviceIntent);
        // The receiver is registered right after startService, and it listens only for the
        // "Main_task" action.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mainTaskReceiver,
                new IntentFilter("Main_task"));
    }

    private BroadcastReceiver mainTaskReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, so it takes the failure branch and shows the error
            // toast.
            byte status_finish = intent.getByteExtra("IntentResponse",(byte) 0);
            if (status_finish == 1) {
                if (mainTaskPending) {
                    setupContent();
                    mainTaskPending = false;
                }
            }else{
                Toast.makeText(MainActivity.this,
                        getString(R.string.global_error),Toast.LENGTH_LONG).show();
            }
        }
    };


    //****************************************************
    //
    //******** engine service stuff *******************
    //
    //****************************************************
    private boolean locationDialogShown = false;

    private void ensureEngineRunning() {
        // A service that is already running is not started again here, so its status is posted
        // directly to the fragment, and only its later broadcasts are listened for.
        if (isServiceRunning(Engine.class)) {
            EventBus.getDefault().post(new Engine_Status_event("Tracker_fragment", true));
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(engineReceiver,
                    new IntentFilter("Engine"));
        } else {
            try {
                startEngine();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private BroadcastReceiver engineReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Status 1 marks the engine as running and status 2 marks it as stopped. Any other
            // value posts nothing, but the location check below still runs.
            byte engine_status = intent.getByteExtra("IntentResponse", (byte) 0);

            if (engine_status == 1) {
                EventBus.getDefault().post(new Engine_Status_event("Tracker_fragment", true));
            } else if (engine_status == 2) {
                EventBus.getDefault().post(new Engine_Status_event("Tracker_fragment", false));
            }

            // A missing location_status reads as false, so the dialog is shown. The flag keeps it
            // from showing on every broadcast until the user presses Cancel.
            if (!intent.getBooleanExtra("location_status", false) && !locationDialogShown) {
                try {
                    showLocationDisabledDialog();
                    locationDialogShown = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void startEngine() {
        // This is the only place in the class where the Engine service is started. A receiver
        // registered here is unregistered in onDestroy.
        startService(new Intent(MainActivity.this, Engine.class));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(engineReceiver,
                new IntentFilter("Engine"));
    }


    //**************************************************
    //
    //************ dialogs building stuff **************
    //
    //**************************************************
    private void showLocationDisabledDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                MainActivity.this);

        alertDialogBuilder.setTitle(
                MainActivity.this.getString(R.string.global_alert_text));
        alertDialogBuilder.setIcon(
                getResources().getDrawable(android.R.drawable.ic_dialog_alert));
        alertDialogBuilder.setMessage(
                MainActivity.this.getString(R.string.app_location_open_text));

        alertDialogBuilder.setPositiveButton(
                MainActivity.this.getString(R.string.settings_text),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opening settings keeps the flag set, so the dialog is not shown again
                        // while the engine keeps reporting that location is off.
                        locationDialogShown = true;
                        Intent callGPSSettingIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                    }
                });

        alertDialogBuilder.setNegativeButton(
                MainActivity.this.getString(android.R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel clears the flag, so the next engine broadcast with location off shows the
                // dialog again.
                locationDialogShown = false;
            }
        });

        alertDialogBuilder.create().show();
    }

    private void showRemoveLogsDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                MainActivity.this);

        alertDialogBuilder.setTitle(
                MainActivity.this.getString(R.string.global_alert_text));

        alertDialogBuilder.setIcon(
                getResources().getDrawable(android.R.drawable.ic_dialog_alert));

        alertDialogBuilder.setMessage(
                MainActivity.this.getString(R.string.want_remove_logs_text));

        alertDialogBuilder.setPositiveButton(
                MainActivity.this.getString(android.R.string.ok),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The response comes back through onMessageEvent. A status of 200
                            // there tells the log map fragment, by event, to remove its logs.
                            postRequest("UserLogs/removeLogs");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton(
                MainActivity.this.getString(android.R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        alertDialogBuilder.create().show();
    }

    private void showLogoutDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                MainActivity.this);
        alertDialogBuilder.setTitle(MainActivity.this
                .getString(R.string.global_alert_text));
        alertDialogBuilder.setIcon(getResources().getDrawable(
                android.R.drawable.ic_dialog_alert));
        alertDialogBuilder.setMessage(MainActivity.this
                .getString(R.string.app_logout_body_text));
        alertDialogBuilder.setPositiveButton(MainActivity.this
                .getString(android.R.string.ok),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Runs only after the user confirms. Cancel does nothing.
                        logout();
                    }
                });
        alertDialogBuilder.setNegativeButton(MainActivity.this
                .getString(android.R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        alertDialogBuilder.create().show();
    }

    //***********************************************
    //
    //****** other stuff ****************************
    //
    //***********************************************
    private void logout() {

        // Only when appType is 2 are the engine stopped and the fragment in R.id.fragment_bg
        // removed. setupContent adds that fragment for any value other than 1.
        if (AppState.appType == 2) {
            try {
                // An Engine_Status_event addressed to "Engine" is posted before the service is
                // stopped. Any exception is printed, and the fragment removal still goes ahead.
                EventBus.getDefault().post(new Engine_Status_event("Engine", true));
                stopService(new Intent(MainActivity.this, Engine.class));
            } catch (Exception e) {
                e.printStackTrace();
            }

            backgroundFragment = null;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The fragment is looked up by its container id rather than through the
            // backgroundFragment field, which has just been cleared.
            android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_bg);
            ft.remove(fragment).commit();
        }

        // Clearing the whole preferences file means the next onCreate reads appInfo_status as 0
        // and opens the splash screen.
        getSharedPreferences("com.velvevo.tracker",MODE_PRIVATE)
                .edit()
                .clear()
                .commit();

        // Resetting AppState keeps onCreate from taking the logged-in branch when the activity is
        // restarted below.
        AppState.loggedIn = false;
        AppState.userInfo = null;
        AppState.token = null;
        AppState.appType = 0;

        // Finishing and then starting the same intent relaunches this activity with the reset
        // state, so onCreate routes the user again.
        finish();
        startActivity(getIntent());
    }

    public void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only those from one
        // service.
        notificationManager.cancelAll();
    }

    private void openLogin() {
        startActivity(new Intent(MainActivity.this, Users.class));
    }
    private void openSplash() {
        startActivity(new Intent(MainActivity.this, Splash_screen.class));
    }
    private void openTypeChooser() {
        startActivity(new Intent(MainActivity.this, ChooseType.class));
    }

    @Override
    public void selectTab(int tabIndex) {
        // The pager is assigned only in the app type 1 branch of setupContent, so this relies on
        // that layout being shown.
        pager.setCurrentItem(tabIndex);
    }

    public void setupContent() {
        // An appType of 1 gets the two-tab pager. Any other value gets the single tracker fragment
        // and starts the engine.
        if (AppState.appType == 1) {
            // This replaces the wait layout set in onCreate with the pager layout.
            setContentView(R.layout.activity_main);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(getString(R.string.app_name));

            pager = (ViewPager) findViewById(R.id.pager);
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);

        } else {
            setContentView(R.layout.tracker_bg_layout);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(getString(R.string.app_name));
            // The fragment is added in code, not declared in the layout, so logout can later find
            // it by R.id.fragment_bg and remove it.
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            backgroundFragment = TrackerFragment.newInstance();
            fragmentTransaction.add(R.id.fragment_bg,
                    backgroundFragment);
            fragmentTransaction.commit();
            // The Engine service is only checked or started for non-1 app types. The admin pager
            // never touches it.
            ensureEngineRunning();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wait layout stays on screen until setupContent replaces it, either right away or
        // after Main_task reports success.
        setContentView(R.layout.wait_content);

        if (isNetworkConnected()) {

            SharedPreferences shrPref;

            // When login is already known in memory, the saved preferences are skipped entirely.
            if (AppState.loggedIn) {
                setupContent();
            }else{

                shrPref = getSharedPreferences("com.velvevo.tracker", MODE_PRIVATE);
                // If the key is missing, the default of 0 is read, so a first run or a run after
                // logout goes to the splash screen.
                appInfoStatus = shrPref.getInt("com.velvevo.sharedpreferences.appInfo_status", 0);

                if (appInfoStatus != 0) {

                    // A null token means the user has no saved login, so the user is sent to the
                    // login screen.
                    userKey = shrPref.getString("com.velvevo.sharedpreferences.user_authentication",null);

                    if (userKey != null) {
                        AppState.token = userKey;
                        // If a token exists but the stored type is 0, no type has been chosen yet,
                        // so the chooser screen opens.
                        appType = shrPref.getInt("com.velvevo.sharedpreferences.app_type", 0);

                        if (appType != 0) {

                            // AppState.appType takes the stored app type, which decides both the
                            // layout in setupContent and the menu.
                            AppState.appType = appType;
                            // setupContent is not called here. It waits for Main_task to broadcast
                            // status 1 through mainTaskReceiver.
                            startMainTask();

                        } else {
                            openTypeChooser();
                        }

                    }else{
                        openLogin();
                    }
                } else {
                    openSplash();
                }
            }
        }else{
            // With no network, only a toast is shown, and the wait layout stays with nothing else
            // started.
            Toast.makeText(this, getString(R.string.app_network_open_text),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // admin_menu is used for type 1 and tracker_menu for all others. onOptionsItemSelected
        // handles ids from both menus.
        if (AppState.appType == 1) {
            getMenuInflater().inflate(R.menu.admin_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.tracker_menu, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing loggedIn on destroy means the next creation goes back through the
        // stored-preferences path in onCreate.
        AppState.loggedIn = false;
        // Both receivers are unregistered, because either one may have been registered depending
        // on the app type.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mainTaskReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(engineReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button by going to the home screen
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The Home intent sends the app to the background without finishing the activity, so
            // its receivers and running services stay alive.
            Intent setIntent = new Intent(Intent.ACTION_MAIN);
            setIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(setIntent);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Subscribe
    public void onMessageEvent(AsyncCallback_event event) throws JSONException {
        // Only responses from requests sent with this class's tag are handled. Responses sent with
        // any other tag are ignored.
        if (event.getExTag().equals(tag)) {
            String response = event.getData();
            // An empty response is ignored. If the "status" key is missing, getInt throws a
            // JSONException, which this method passes on.
            if (response.length() != 0) {
                JSONObject responseData = new JSONObject(response);
                int status = responseData.getInt("status");

                // Status 900 shows an error toast and 200 triggers the log removal event. Any
                // other status is ignored.
                if ( status == 900) {
                    Toast.makeText(MainActivity.this,
                            getString(R.string.global_error),Toast.LENGTH_SHORT).show();
                }else if ( status == 200) {
                    EventBus.getDefault().post(new Remove_Callback_event("Log_Map_fragment"));
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_profil:
                startActivity(new Intent(MainActivity.this, Profil_ac.class));
                break;
            case R.id.menu_settings:
                startActivity(new Intent(MainActivity.this, Setting_in_ac.class));
                break;
            case R.id.shop:
                startActivity(new Intent(MainActivity.this, Payments.class));
                break;
            case R.id.menu_info:
                startActivity(new Intent(MainActivity.this, Menu_info_ac.class));
                break;
            case R.id.menu_logout:
                showLogoutDialog();
                break;
            case R.id.action_delete:
                showRemoveLogsDialog();
                break;
            case R.id.action_share_location:
                startActivity(new Intent(MainActivity.this, Tracker_nearby_ac.class));
                break;
        }
        // Every item is also passed to the superclass, and its result is what this method returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means bus events, including request
        // responses, reach this activity only while it is started.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    /**
     * The adapter supplies the two pages of the app type 1 layout, map first and log second.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {
        public MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Any position other than 0 or 1 falls back to the map. Because getCount returns 2,
            // the pager asks only for those two positions.
            switch (position) {
                case 0:
                    fragment = new LocationMapFragment();
                    break;
                case 1:
                    fragment = new LogFragment();
                    break;
                default:
                    fragment = new LocationMapFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
