/*
 * Only log_type and notification_status have setters. The other fields are read directly, for
 * example tracker_code through AppState.userInfo in the tests.
 */
package com.velvevo.tracker.Repo;

/**
 * The user's network as Main/getUserInfo answers it; Gson fills it by these field names.
 */
public class Repo_user_info {
    public String tracker_code;
    public String tracker_name_surname;
    public String tracker_phone_name;
    public byte log_type;
    public byte notification_status;

    public void setLog_type(byte log_type) {
        this.log_type = log_type;
    }

    public void setNotification_status(byte notification_status) {
        this.notification_status = notification_status;
    }
}
