package com.torrarex.fomobility.ui.classes;

/**
 * One row of the unsynced-data list: the kind of data and how many of it are not yet synced.
 */
public class VDUnsyncedData {

    private String name;
    private long total;

    public VDUnsyncedData(String name, long total) {
        this.name = name;
        this.total = total;
    }

    public String getName() {
        return name;
    }

    public long getTotal() {
        return total;
    }
}
