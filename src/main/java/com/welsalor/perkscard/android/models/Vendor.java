/*
 * Serializable vendor record filled by Gson from JSON whose keys match its capitalized field
 * names, holding location, contact details, keyword and discount-type lists, discount objects and
 * messages. Several getters are aliases of one another, the address is assembled on demand from
 * the flat fields, and only the favorite flag can be changed after loading.
 */
package com.welsalor.perkscard.android.models;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class Vendor implements Serializable
{
    private static final long serialVersionUID = 4845283070941770664L;

    private int VendorId;
    private String Address1;
    private String Address2;
    private String City;
    private String State;
    private String PostalCode;
    private String Country;
    private String Website;
    private double Latitude;
    private double Longitude;
    private List<String> Keywords;
    private String BusinessCode;
    private String BuyUri;
    private List<String> DiscountTypes;
    private boolean Popular;
    /**
     * Taken as sent in the JSON; nothing here computes it from Latitude and Longitude.
     */
    private double Distance;
    private String Name;
    private String Phone;
    private String Fax;
    private String Email;
    private String Logo;
    private String Description;
    private List<Discount> Discounts;
    private boolean Featured;
    private boolean Favorite;
    /**
     * Java serialization of a Vendor also serializes these lists; Gson fills List fields with
     * ArrayList instances, and Discount and VendorMessage are both Serializable.
     */
    private List<VendorMessage> Messages;

    /**
     * Returns the same literal as serialVersionUID.
     */
    public static final long getSerialversionuid() {
        return 4845283070941770664L;
    }

    public int getVendorId() {
        return VendorId;
    }

    public String getAddress1() {
        return Address1;
    }

    public String getAddress2() {
        return Address2;
    }

    public String getCity() {
        return City;
    }

    public String getState() {
        return State;
    }

    public String getPostalCode() {
        return PostalCode;
    }

    public String getCountry() {
        return Country;
    }

    public String getWebsite() {
        return Website;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public List<String> getKeywords() {
        return Keywords;
    }

    public String getBusinessCode() {
        return BusinessCode;
    }

    public String getBuyUri() {
        return BuyUri;
    }

    public List<String> getDiscountTypes() {
        return DiscountTypes;
    }

    public boolean isPopular() {
        return Popular;
    }

    public double getDistance() {
        return Distance;
    }

    /**
     * Alias of getVendorId; getGeoLat, getGeoLon and getUrl likewise return Latitude, Longitude
     * and Website.
     */
    public int getId(){
        return VendorId;
    }

    public String getName(){
        return Name;
    }

    public double getGeoLat(){
        return Latitude;
    }
    public double getGeoLon(){
        return Longitude;
    }

    /**
     * Builds a fresh Address on each call from the five flat fields; Country is not copied, and
     * edits to the result do not reach this vendor.
     */
    public Address getAddress(){
        Address addr = new Address();
        addr.setAddress1(Address1);
        addr.setAddress2(Address2);
        addr.setCity(City);
        addr.setState(State);
        addr.setPostalCode(PostalCode);
        return addr;
    }

    public String getPhone(){
        return Phone;
    }

    public String getFax(){
        return Fax;
    }

    public String getEmail(){
        return Email;
    }

    public String getUrl()
    {
        return Website;
    }

    public String getLogo(){
        return Logo;
    }

    public String getDescription(){
        return Description;
    }

    public List<Discount> getDiscounts(){
        return Discounts;
    }

    public boolean isFeatured() {
        return Featured;
    }

    public boolean hasOnlineCertificate(){
        return false;
    }

    public boolean hasPrintableCoupon()
    {
        return false;
    }

    public boolean hasSwipeAndSave()
    {
        return false;
    }

    public boolean hasShowAndSave()
    {
        return false;
    }

    public boolean hasHotOffer() {
        // Checks the DiscountTypes name list, not the Discount objects, and stops at the first
        // exact, case-sensitive match: ["Dining", "Hot Offer"] returns true.
        Iterator<String> discountTypeIter = DiscountTypes.iterator();
        while (discountTypeIter.hasNext()) {
            if (discountTypeIter.next().equals(Discount.HOT_OFFER)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFavorite() {
        return Favorite;
    }

    /**
     * Changes only this in-memory object; nothing here saves or sends the new value.
     */
    public void setIsFavorite(boolean isFavorite) {
        Favorite = isFavorite;
    }

    public List<VendorMessage> getMessages() {
        return Messages;
    }
}
