/*
 * A serializable discount record whose capitalized fields match the incoming JSON keys, so a
 * default Gson instance fills them directly; only type, description and name are exposed, plus a
 * hot-offer test.
 */
package com.welsalor.perkscard.android.models;

import java.io.Serializable;

public class Discount implements Serializable {
    private static final long serialVersionUID = -525688674794274121L;
    /**
     * Holds the same text as VendorSearchTerms.HOT_DEALS; Vendor.hasHotOffer also compares against
     * it.
     */
    public static final String HOT_OFFER = "Hot Offer";

    private boolean AllRange;
    private boolean AllTime;
    private String AmountType;
    private boolean AppliesFriday;
    private boolean AppliesMonday;
    private boolean AppliesSaturday;
    private boolean AppliesSunday;
    private boolean AppliesThursday;
    private boolean AppliesTuesday;
    private boolean AppliesWednesday;
    private int ArticleId;
    private String BusinessCode;
    private String BuyUri;
    private String Description;
    private String DiscountType;
    private String EndDate;
    private String EndRange;
    private String EndTime;
    private String Name;
    private int Priority;
    private String StartDate;
    private String StartRange;
    private String StartTime;

    public String getType() {
        return DiscountType;
    }

    public String getDescription() {
        return Description;
    }

    public String getName () { return Name; }

    public boolean isHotOffer() {
        // Uses exact, case-sensitive equality, so a type of "hot offer" does not count as a hot
        // offer.
        return getType().equals(HOT_OFFER);
    }

}
