/*
 * Event carrying a text payload and a tag; subscribers compare the tag so they handle only the
 * replies meant for them.
 */
package com.velvevo.tracker.Events;

public class AsyncCallback_event {
    private String data;
    private String exTag;

    public AsyncCallback_event(String data, String exTag) {
        this.data = data;
        this.exTag = exTag;
    }

    public String getData() {
        return data;
    }

    public String getExTag() {
        return exTag;
    }
}
