/*
 * Holds one set of vendor search results, a reported total and an error string; Gson fills it, or
 * the mapper leaves it empty when parsing fails.
 */
package com.welsalor.perkscard.android.models;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps a list of vendor search results
 */

public class VendorSearchWrapper implements Serializable {
    private static final long serialVersionUID = 1547897218629558878L;

    private int TotalResults;
    private List<Vendor> Vendors;
    private String error;


    public VendorSearchWrapper() { }

    /**
     * Returns TotalResults as received; it is not computed from the Vendors list.
     */
    public int getResultCount() {
        return TotalResults;
    }

    public List<Vendor> getVendors() {
        return Vendors;
    }

    public String getError() {
        return this.error;
    }
    public boolean hasErrors() {
        return (error != null && error.length() > 0);
    }

    /**
     * Lets a caller mark a wrapper as failed, since hasErrors() only reacts to a non-empty string.
     */
    public void setError(String error) {
        this.error = error;
    }
}
