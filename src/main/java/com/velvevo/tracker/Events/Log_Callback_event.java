/*
 * Event carrying a list of Repo_log_list items with a tag. The constructor stores the list
 * reference it is given, so receivers see the sender's list object.
 */
package com.velvevo.tracker.Events;

import com.velvevo.tracker.Repo.Repo_log_list;

import java.util.List;

public class Log_Callback_event {

    private List<Repo_log_list> globalList;
    private String exTag;

    public Log_Callback_event(List<Repo_log_list> globalList, String exTag) {
        this.globalList = globalList;
        this.exTag = exTag;
    }

    public String getExTag() {
        return exTag;
    }

    public List<Repo_log_list> getGlobalList() {
        return globalList;
    }
}
