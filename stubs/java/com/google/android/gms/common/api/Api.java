// Stand-in for Google Play services' Api: a named API token for GoogleApiClient.Builder.
package com.google.android.gms.common.api;

public final class Api {
    /**
     * The name is ignored.
     */
    public Api(String name) {}
}
