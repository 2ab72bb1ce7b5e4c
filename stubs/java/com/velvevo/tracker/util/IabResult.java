// Stand-in for the in-app billing helper's IabResult: a response code (0 = success) and a message.
package com.velvevo.tracker.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // Kept as given; the store-backed IabResult appends the response's description to a
        // non-empty message.
        this.message = message;
    }

    public String getMessage() { return message; }
    public boolean isSuccess() { return response == 0; }
    public boolean isFailure() { return !isSuccess(); }
}
