/*
 * Pairs an optional Vendor with an error string; hasVendor() and hasErrors() let callers check
 * each one separately, with "" counting as no error.
 */
package com.welsalor.perkscard.android.models;

import java.io.Serializable;

public class VendorWrapper implements Serializable {

    private static final long serialVersionUID = -4193586076407210076L;
    private Vendor vendor;
    private String error;


    public VendorWrapper() {}

    public Vendor getVendor(){
        return this.vendor;
    }


    public String getError() { return this.error; }

    public boolean hasVendor() { return (this.vendor != null); }

    public boolean hasErrors() { return (this.error != null && this.error.length() > 0);}
}
