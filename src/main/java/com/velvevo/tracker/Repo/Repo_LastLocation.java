/*
 * Plain holder for one stored place. The coordinates are strings because Engine stores
 * String.valueOf of each double, and the nearby search pastes them into its query unchanged.
 */
package com.velvevo.tracker.Repo;

/**
 * The last known place kept in the lastKnowInfo table.
 */
public class Repo_LastLocation {
    public String location_name;
    public String lat;
    public String lng;

    public Repo_LastLocation(String location_name, String lat, String lng) {
        this.location_name = location_name;
        this.lat = lat;
        this.lng = lng;
    }
}
