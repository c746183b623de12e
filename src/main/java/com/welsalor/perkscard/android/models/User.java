/*
 * Account record that is filled from JSON by Gson or built locally for sign-up, then sent back out
 * as JSON through getJson. Nested Address, Phone and OptIn objects may be null after
 * deserialization; their flat setters create them on first use, while the getters hand out the
 * live nested objects, so edits made through those objects change this user. Sign-up data enters
 * through the long constructor, which sets empty strings for values the server assigns.
 */
package com.welsalor.perkscard.android.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class User implements Serializable {

    private static final long serialVersionUID = -8745034255773678711L;

    /*Account Information */
    private String ID;
    /**
     * Field names double as JSON keys in both directions, so renaming one changes both what
     * UserResultMapper reads and what getJson writes.
     */
    private String username;
    private String firstname;
    private String lastname;
    private String programCode;
    private String programName;
    private String authToken;
    private String cardNumber;

    private Address address;
    private Phone phone;
    private String email;
    private String password;
    private OptIn optins;
    private String error;
    private int messagecount;


    /**
     * Used when Gson fills the fields directly; every field starts as null, false or 0 here.
     */
    public User() {}

    /**
     * Address, Phone and OptIn are rebuilt as new objects, or stay null where the source has none,
     * so setters on the copy do not change the source user. Strings are shared because they are
     * immutable.
     */
    public User(User copy) {
        ID = copy.ID;
        username = copy.username;
        firstname = copy.firstname;
        lastname = copy.lastname;
        programCode = copy.programCode;
        programName = copy.programName;
        authToken = copy.authToken;
        cardNumber = copy.cardNumber;
        address = copy.address == null ? null : new Address(copy.address);
        phone = copy.phone == null ? null : new Phone(copy.phone);
        email = copy.email;
        password = copy.password;
        optins = copy.optins == null ? null : new OptIn(copy.optins);
        error = copy.error;
        messagecount = copy.messagecount;
    }

    /**
     * Builds a user for registration: ID, programName and authToken become "", cardNumber and
     * error stay null, the address is built from the zip alone, the phone number goes to mobile
     * with an empty home, and the mail opt-in stays false.
     */
    public User(String username, String email, String password, String firstName, String lastName, String phone, String zip, String program, boolean optinEmail, boolean optinSms, int messageCount )
    {
        this.username = username;
        this.password = password;
        this.email = email;
        this.firstname = firstName;
        this.lastname = lastName;
        this.address = new Address(zip);
        this.phone = new Phone(phone);
        this.programCode = program;
        this.ID = "";
        this.optins = new OptIn(optinEmail, optinSms);
        this.programName = "";
        this.authToken = "";
        this.messagecount = messageCount;
    }

    public String getUsername() {
        return this.username;
    }



    public String getFirstName() {
        return this.firstname;
    }

    public void setFirstName(String firstName) {
        this.firstname = firstName;
    }

    public String getLastName() {
        return lastname;
    }

    public void setLastName(String lastname) {
        this.lastname = lastname;
    }

    public String getProgramCode() {
        return this.programCode;
    }

    public String getProgramName() {
        return this.programName;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public String getCardNumber() {
        return this.cardNumber;
    }

    /**
     * Returns the live Address, not a copy, so changes made through it apply to this user.
     */
    public Address getAddress(){
        return this.address;
    }

    /**
     * Creates an empty Address first when none exists, so this works on a user deserialized
     * without one; the same lazy step guards every address, phone and opt-in setter below.
     */
    public void setAddress1(String addr1) {
        if ( this.address == null ) { this.address = new Address();}
        this.address.setAddress1(addr1);
    }

    public void setAddress2(String addr2) {
        if ( this.address == null ) { this.address = new Address();}
        this.address.setAddress2(addr2);
    }

    public void setCity(String city) {
        if ( this.address == null ) { this.address = new Address();}
        this.address.setCity(city);
    }

    public void setState(String state) {
        if ( this.address == null ) { this.address = new Address();}
        this.address.setState(state);
    }

    public void setPostalCode(String postal) {
        if ( this.address == null ) { this.address = new Address();}
        this.address.setPostalCode(postal);
    }

    public Phone getPhone() {
        return this.phone;
    }

    public void setHomePhone(String homePhone) {
        if ( this.phone == null ) { this.phone = new Phone();}
        this.phone.setHome(homePhone);
    }

    public void setCellPhone(String cellPhone) {
        if ( this.phone == null ) { this.phone = new Phone();}
        this.phone.setCell(cellPhone);
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    /**
     * This is null until an opt-in setter runs or a constructor supplies one, so callers must
     * check for null.
     */
    public OptIn getOptIn(){
        return this.optins;
    }

    public void setOptInEmail(boolean optin) {
        if ( this.optins == null ) { this.optins = new OptIn();}
        this.optins.setEmail(optin);
    }

    public void setOptInMail(boolean optin) {
        if ( this.optins == null ) { this.optins = new OptIn();}
        this.optins.setMail(optin);
    }

    public void setOptInSms(boolean optin) {
        if ( this.optins == null ) { this.optins = new OptIn();}
        this.optins.setSms(optin);
    }

    public String getError() { return this.error; }

    /**
     * An empty error string counts as success: "" gives false.
     */
    public boolean hasErrors() { return (this.error != null && this.error.length() > 0);}

    /**
     * Serializes every non-static field under its own name, including password, authToken and the
     * nested objects, using a new Gson for each call; Gson's default settings leave null fields
     * out.
     */
    public String getJson(){
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public int getMessageCount() {
        return messagecount;
    }
}
