/*
 * Holds a postal address as five optional strings and renders it as one comma-separated line. It
 * is Serializable, and the copy constructor makes a separate object with equal field values.
 */
package com.welsalor.perkscard.android.models;

import java.io.Serializable;

public class Address implements Serializable {
    /**
     * A fixed serialVersionUID keeps the stream identity of the class the same across recompiles,
     * as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -2361950467306392375L;

    private String address1;
    private String address2;
    private String city;
    private String state;
    private String postalCode;

    public Address() { }

    /**
     * Copying references is enough here, because every field is an immutable String.
     */
    public Address(Address copy) {
        address1 = copy.address1;
        address2 = copy.address2;
        city = copy.city;
        state = copy.state;
        postalCode = copy.postalCode;
    }

    /**
     * The other four fields stay null, so toString on such an object yields just the postal code.
     */
    public Address(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * One line, empty parts left out, for example "1 Main St, Suite 2, Springfield, IL 62701".
     */
    @Override
    public String toString() {
        StringBuilder line = new StringBuilder();
        // Null and empty parts are skipped, so a missing address2 leaves no empty slot between
        // commas.
        for (String part : new String[] { address1, address2, city }) {
            if (part != null && part.length() > 0) {
                // The separator is added only once the line already has text, so the result never
                // starts with ", ".
                line.append(line.length() > 0 ? ", " : "").append(part);
            }
        }
        // State and postal code are joined by a space and trimmed, so a lone part loses the space:
        // a null state with "62701" gives "62701", and both null give "", which is then skipped.
        String stateZip = ((state != null ? state : "") + " " + (postalCode != null ? postalCode : "")).trim();
        if (stateZip.length() > 0) {
            line.append(line.length() > 0 ? ", " : "").append(stateZip);
        }
        return line.toString();
    }
}
