/*
 * Event with only a tag, sent as a signal that subscribers match by tag.
 */
package com.velvevo.tracker.Events;

public class Remove_Callback_event {

    private String exTag;

    public Remove_Callback_event(String exTag) {
        this.exTag = exTag;
    }

    public String getExTag() {
        return exTag;
    }
}
