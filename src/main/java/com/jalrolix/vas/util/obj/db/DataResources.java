/*
 * Rows are kept in the order added and walked once, front to back; no method moves the cursor
 * back.
 */
package com.jalrolix.vas.util.obj.db;

import java.util.ArrayList;

/**
 * The rows read by PoolStore, walked with a cursor like a ResultSet: next() moves to the next row and
 * getObject reads a column of the current one.
 */
public class DataResources {

    private ArrayList<DataResource> rows = new ArrayList<DataResource>();
    /**
     * -1 is before the first row, so next() must return true before getObject is called. After the
     * last row, next() returns false and leaves the cursor where it is.
     */
    private int cursor = -1;

    public void add(DataResource row) {
        rows.add(row);
    }

    public boolean next() {
        if (cursor + 1 < rows.size()) {
            cursor++;
            return true;
        }
        return false;
    }

    public Object getObject(String column) {
        return rows.get(cursor).getObject(column);
    }
}
