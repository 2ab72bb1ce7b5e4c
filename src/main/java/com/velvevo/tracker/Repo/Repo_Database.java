/*
 * Plain holder for one queued row. Engine's sendQueued sends param unchanged.
 */
package com.velvevo.tracker.Repo;

/**
 * A log queued in the locations table while offline; param is the log's JSON text.
 */
public class Repo_Database {
    public int id;
    public String param;

    public Repo_Database(int id, String param) {
        this.id = id;
        this.param = param;
    }
}
