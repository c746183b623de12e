/*
 * Carries a list of vendor messages together with an optional error string reported alongside
 * them.
 */
package com.welsalor.perkscard.android.models;

import java.io.Serializable;
import java.util.List;

public class GetMessagesResponseWrapper implements Serializable {

    private static final long serialVersionUID = 1845599204355080920L;

    private List<VendorMessage> vendorMessages;
    private String error;

    public List<VendorMessage> getVendorMessages() {
        return vendorMessages;
    }

    public String getError() {
        return error;
    }

    public boolean hasErrors() {
        // An empty error string counts as no error, so "" gives false.
        return (error != null && error.length() > 0);
    }

}
