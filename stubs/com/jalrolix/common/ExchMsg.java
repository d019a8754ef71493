// Stand-in for the maker's exchange message class, which cannot be had: a command with named
// fields, and the error and description the exchange server answers with.
package com.jalrolix.common;

import java.io.Serializable;
import java.util.HashMap;

public class ExchMsg implements Serializable {

    private static final long serialVersionUID = 1L;
    private String command;
    private HashMap<String, Object> fields = new HashMap<String, Object>();
    private String error;
    private String description;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void set(String name, Object value) {
        fields.put(name, value);
    }

    public Object get(String name) {
        return fields.get(name);
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
