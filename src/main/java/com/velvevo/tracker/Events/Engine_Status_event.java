/*
 * Event holding a boolean status and a tag; the constructor takes the tag first and the status
 * second, the reverse of the field order.
 */
package com.velvevo.tracker.Events;

public class Engine_Status_event {

    private boolean p_status;
    private String exTag;

    public Engine_Status_event(String exTag, boolean p_status) {
        this.p_status = p_status;
        this.exTag = exTag;
    }
    public String getExTag() {
        return exTag;
    }
    public boolean getP_status() {
        return p_status;
    }
}
