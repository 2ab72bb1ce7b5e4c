/*
 * Runs a one-item in-app purchase as soon as the screen opens, then reports the upgrade to the
 * server. A successful billing setup launches the purchase flow. The result comes back through
 * onActivityResult to purchaseFinishedListener, which queries the inventory, and
 * queryInventoryListener consumes the purchase so consumeListener can set the log type to 2 and
 * send a request tagged Payments. The server reply arrives as an AsyncCallback_event and closes
 * the screen. Each failure shows a toast and leaves the screen after a short delay.
 */
package com.velvevo.tracker.Menu_ex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.velvevo.tracker.Api.RequestTask;
import com.velvevo.tracker.Events.AsyncCallback_event;
import com.velvevo.tracker.R;
import com.velvevo.tracker.Utils.AppState;
import com.velvevo.tracker.util.IabHelper;
import com.velvevo.tracker.util.IabResult;
import com.velvevo.tracker.util.Inventory;
import com.velvevo.tracker.util.Purchase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class Payments extends AppCompatActivity {

    /**
     * Created in onCreate, then disposed and set to null in onDestroy.
     */
    IabHelper iabHelper;
    public EventBus eventBus = EventBus.getDefault();

    IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result.isFailure()) {
                showMessage("Error", (byte) 2);
            } else {
                // Consuming the purchase makes the item buyable again, and its success is what
                // triggers the local upgrade in consumeListener.
                iabHelper.consumeAsync(inv.getPurchase("com.velvevo.log_level_up"), consumeListener);
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (result.isFailure()) {
                showMessage("Payment Error", (byte) 2);
            } else if (info.getSku().equals("com.velvevo.log_level_up")) {
                queryInventory();
            }
        }
    };

    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                // The in-memory user info changes before the request is sent, and the server reply
                // handler does not roll it back.
                AppState.userInfo.setLog_type((byte) 2);
                try {
                    sendLogTypeUpdate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showMessage("Payment Successfull", (byte) 1);
            } else {
                showMessage("Error", (byte) 2);
            }
        }
    };

    private void sendLogTypeUpdate() throws JSONException {
        // Gives a value from 10000000 to 19999999, which is sent next to the token in the request
        // body.
        int rnd = (int) (Math.random() * 10000000) + 10000000;

        JSONObject entity = new JSONObject();
        entity.put("user_key", AppState.token);
        entity.put("rnd_number", rnd);

        try {
            // onMessageEvent matches the tag Payments to pick out the reply to this request.
            RequestTask rqTask = new RequestTask("Payments");
            rqTask.execute(entity.toString(), "Settings/userLogTypeUpdate");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showMessage(String msgText, byte msgType) {
        Toast.makeText(this, msgText, 3000).show();
        // Type 2 marks an error and leaves the screen through onBackPressed after 1500 ms; type 1
        // only shows the toast.
        if (msgType == 2) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            }, 1500);
        }
    }

    public void queryInventory() {
        iabHelper.queryInventoryAsync(queryInventoryListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // method to intercept response to purchase
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // handleActivityResult returns true when the result belongs to the purchase launched
            // with request code 10001; only other results reach the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_content_ly);
        // Registered here and unregistered in onDestroy, so replies are received for the whole
        // life of the screen, even while it is in the background.
        eventBus.register(this);
        iabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    showMessage("In-app Billing setup failed", (byte) 2);
                } else {
                    //in-app billing setup is successful. Purchase the item
                    iabHelper.launchPurchaseFlow(Payments.this, "com.velvevo.log_level_up", 10001, purchaseFinishedListener, "mypurchasetoken");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dispose ends the helper's billing connection before the reference is dropped.
        if (iabHelper != null) iabHelper.dispose();
        iabHelper = null;
        eventBus.unregister(this);
    }

    @Subscribe
    public void onMessageEvent(AsyncCallback_event event) throws JSONException {
        // Every AsyncCallback_event reaches this method, so the tag check filters out replies
        // meant for other screens; an empty response is ignored.
        if (event.getExTag().equals("Payments")) {
            String str_response = event.getData();
            if (!str_response.equals("")) {
                JSONObject json_data = new JSONObject(str_response);
                int status_code = json_data.getInt("status");

                // Status 900 is treated as a server error and closes the screen after the delay;
                // any other status closes it at once.
                if (status_code == 900) {
                    showMessage("Error! Plz Contact with app developers.", (byte) 2);
                } else {
                    onBackPressed();
                }
            }
        }
    }
}
