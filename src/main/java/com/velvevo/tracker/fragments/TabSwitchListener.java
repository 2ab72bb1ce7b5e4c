package com.velvevo.tracker.fragments;

/**
 * Both fragments cast getActivity() to this type, so getActivity() must implement it.
 */
public interface TabSwitchListener {
    /**
     * LogFragment asks for index 0, LocationMapFragment for 1.
     */
    public void selectTab(int index);
}
