/*
 * Holds one row as a map from column name to value, read back with getObject.
 */
package com.jalrolix.vas.util.obj.db;

import java.util.TreeMap;

/**
 * One row read by PoolStore. Column names ignore case, as in a ResultSet.
 */
public class DataResource {

    /**
     * A put of ID followed by a put of id stores a single entry, holding the later value.
     */
    private TreeMap<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    /**
     * type is the getter PoolStore read the column with; the stored value already has that type.
     */
    public void put(String column, Object value, Param.DataType type) {
        values.put(column, value);
    }

    public Object getObject(String column) {
        return values.get(column);
    }
}
