/*
 * Built two ways: by Gson from the server's JSON, and directly by Engine for each new fix shown at
 * the top of the tracker list.
 */
package com.velvevo.tracker.Repo;

/**
 * One log entry; Gson fills it from UserLogs/getUserLogs, so field names are the JSON keys.
 */
public class Repo_log_list {
    public double latitude;
    public double longitude;
    public String location_name;
    public int battery_status;
    /**
     * Engine sets 0 when the fix was taken without a network and 1 when online.
     */
    public byte app_status;
    public byte log_type;
    /**
     * Engine records whether the GPS or network provider was enabled when the fix was taken.
     */
    public boolean manager_status;
    public String pdate;

    public Repo_log_list(double latitude, double longitude, String location_name, int battery_status,
                         byte app_status, byte log_type, boolean manager_status, String pdate) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.location_name = location_name;
        this.battery_status = battery_status;
        this.app_status = app_status;
        this.log_type = log_type;
        this.manager_status = manager_status;
        this.pdate = pdate;
    }
}
