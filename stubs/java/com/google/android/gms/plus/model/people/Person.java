// Stand-in for Google Play services' Plus Person: id and display name only.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();
    String getDisplayName();
}
