/*
 * Holds a message text and an error text; hasErrors() is true only for a non-empty error, so both
 * null and "" mean success.
 */
package com.welsalor.perkscard.android.models;

import java.io.Serializable;

public class Message implements Serializable {
    private static final long serialVersionUID = -6452007756531640962L;

    private String message;
    private String error;

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }

    public boolean hasErrors() {
        return (error != null && error.length() > 0);
    }
}
