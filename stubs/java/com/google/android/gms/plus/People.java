// Stand-in for Google Play services' Plus people API: the current person comes from the device's Google account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class People {
    People() {}

    /** Id: a UUID made from the account name; name: the part before '@'. Null without an account. */
    public Person getCurrentPerson(GoogleApiClient client) {
        final String account = Plus.AccountApi.getAccountName(client);
        if (account == null) return null;
        return new Person() {
            // Play services instead gives the profile's own id and name.
            public String getId() { return UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8)).toString(); }
            public String getDisplayName() { int at = account.indexOf('@'); return at < 0 ? account : account.substring(0, at); }
        };
    }
}
