// Stand-in for the maker's service request class, which cannot be had: a process code with named
// fields, and the response code and description the exchange server answers with.
package com.jalrolix.common;

import java.io.Serializable;
import java.util.HashMap;

public class ViettelService implements Serializable {

    private static final long serialVersionUID = 1L;
    private String processCode;
    private HashMap<String, Object> fields = new HashMap<String, Object>();
    private String responseCode;
    private String description;

    public String getProcessCode() {
        return processCode;
    }

    public void setProcessCode(String processCode) {
        this.processCode = processCode;
    }

    public void set(String name, Object value) {
        fields.put(name, value);
    }

    public Object get(String name) {
        return fields.get(name);
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
