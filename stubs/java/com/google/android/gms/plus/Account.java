// Stand-in for Google Play services' Plus account API: reads the device's first "com.google" account.
package com.google.android.gms.plus;

import android.accounts.AccountManager;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Account {
    Account() {}

    /** The name of the device's first account of type "com.google", or null when there is none. */
    public String getAccountName(GoogleApiClient client) {
        // Play services instead gives the account the client signed in with.
        android.accounts.Account[] all = AccountManager.get(client.getContext()).getAccountsByType("com.google");
        return all.length > 0 ? all[0].name : null;
    }
}
