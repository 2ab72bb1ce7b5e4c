/*
 * Event carrying a list of string-to-string maps plus a tag, so subscribers can filter on the tag
 * before reading the entries.
 */
package com.velvevo.tracker.Events;

import java.util.HashMap;
import java.util.List;

public class PlacesListCallback_event {

    private List<HashMap<String, String>> data;
    private String exTag;

    public PlacesListCallback_event(List<HashMap<String, String>> data, String exTag) {
        this.data = data;
        this.exTag = exTag;
    }

    public List<HashMap<String, String>> getData() {
        return data;
    }

    public String getExTag() {
        return exTag;
    }
}
