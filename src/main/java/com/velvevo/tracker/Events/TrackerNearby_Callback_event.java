/*
 * Event with only a tag, sent as a signal that subscribers match by tag.
 */
package com.velvevo.tracker.Events;

public class TrackerNearby_Callback_event {
    private String exTag;

    public TrackerNearby_Callback_event(String exTag) {
        this.exTag = exTag;
    }

    public String getExTag() {
        return exTag;
    }
}
