/*
 * Checked exception carrying only a message, such as an empty ParamList's refusal.
 */
package com.jalrolix.vas.util.obj;

public class ViettelException extends Exception {

    public ViettelException(String message) {
        super(message);
    }
}
