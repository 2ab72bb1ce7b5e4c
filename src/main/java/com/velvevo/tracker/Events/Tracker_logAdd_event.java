/*
 * Event with only a tag, sent as a signal that subscribers match by tag.
 */
package com.velvevo.tracker.Events;

public class Tracker_logAdd_event {

    private String exTag;

    public Tracker_logAdd_event(String exTag) {
        this.exTag = exTag;
    }

    public String getExTag() {
        return exTag;
    }
}
