/*
 * Holds a home number and a mobile number; the cell accessors read and write the mobile field,
 * whose name is also the key User.getJson writes.
 */
package com.welsalor.perkscard.android.models;

import java.io.Serializable;

public class Phone implements Serializable {
    private static final long serialVersionUID = 5905513234829818048L;

    private String home;
    private String mobile;

    public Phone() { }

    public Phone(Phone copy) {
        home = copy.home;
        mobile = copy.mobile;
    }

    /**
     * Puts the number in mobile and sets home to "" rather than leaving it null.
     */
    public Phone(String phone) {
        mobile = phone;
        home = "";
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getCell() {
        return mobile;
    }

    public void setCell(String cell) {
        this.mobile = cell;
    }

    @Override
    public String toString() {
        // Null parts print as the text "null", e.g. "Home: , Cell: null".
        return String.format("Home: %s, Cell: %s", home, mobile);
    }
}
