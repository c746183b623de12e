/*
 * Three contact-permission flags, email, mail and SMS, all false until set; User creates one
 * lazily or copies one.
 */
package com.welsalor.perkscard.android.models;

import java.io.Serializable;

public class OptIn implements Serializable {
    private static final long serialVersionUID = -7244329974450398137L;

    private boolean email;
    private boolean mail;
    private boolean sms;

    public OptIn() { }

    /**
     * Only email and SMS are taken here; mail stays at its default of false.
     */
    public OptIn(boolean optinEmail, boolean optinSms) {
        this.email = optinEmail;
        this.sms = optinSms;
    }

    /**
     * Copies all three flags, so later changes to either object do not affect the other.
     */
    public OptIn(OptIn copy) {
        email = copy.email;
        mail = copy.mail;
        sms = copy.sms;
    }

    public boolean getEmail() {
        return email;
    }

    public void setEmail(boolean email) {
        this.email = email;
    }

    public boolean getMail() {
        return mail;
    }

    public void setMail(boolean mail) {
        this.mail = mail;
    }

    public boolean getSms() {
        return sms;
    }

    public void setSms(boolean sms) {
        this.sms = sms;
    }
}
