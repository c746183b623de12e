/*
 * One message from a vendor, identified by its own MessageId and by the sender's VendorId and
 * VendorName.
 */
package com.welsalor.perkscard.android.models;

import java.io.Serializable;

public class VendorMessage implements Serializable {

    private static final long serialVersionUID = -870300637737839009L;

    /**
     * These capitalized names match the JSON keys inside a Vendor's Messages list, which Gson
     * fills by field name; VendorMessagesResultMapper reads the same keys by hand.
     */
    private int VendorId;
    private String VendorName;
    private int MessageId;
    private String Subject;
    private String MessageText;

    public VendorMessage() { }

    public VendorMessage(int vendorId, String vendorName, int id, String subject, String body) {
        this.VendorId = vendorId;
        this.VendorName = vendorName;
        this.MessageId = id;
        this.Subject = subject;
        this.MessageText = body;
    }

    public int getVendorId() {
        return this.VendorId;
    }

    public int getId() {
        return this.MessageId;
    }

    public String getVendorName() {
        return this.VendorName;
    }

    public String getSubject() {
        return this.Subject;
    }

    /**
     * Returns the MessageText field.
     */
    public String getBody() {
        return this.MessageText;
    }

}
