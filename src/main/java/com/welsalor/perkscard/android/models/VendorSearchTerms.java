/*
 * Collects vendor search filters as a map from a fixed set of keys to string values, and carries
 * that map between Android components as a Parcelable. Numbers are turned into strings when they
 * are added, each key holds at most one value, and the map travels inside a Bundle as a single
 * Serializable entry.
 */
package com.welsalor.perkscard.android.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Wraps a set of Search terms to filter and limit vendor search results
 */

public class VendorSearchTerms implements Parcelable {
    public static final String EXTRA_SEARCH_TERMS = "com.welsalor.perkscard.android.models.EXTRA_SEARCH_TERMS";
    public static final String HOT_DEALS = "Hot Offer";

    /**
     * Each key has a short lowercase name returned by getName(), such as "lat" for LATITUDE or
     * "favorites" for FAVORITE.
     */
    public enum ParameterKey {
        ADDRESS("address"),
        LATITUDE("lat"),
        LONGITUDE("lon"),
        RADIUS("radius"),
        START("start"),
        RESULTS("results"),
        KEYWORDS("keywords"),
        TYPES("types"),
        FEATURED("featured"),
        FAVORITE("favorites"),
        POPULAR("popular");

        private String name;

        ParameterKey(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    public static final String TERMS_MAP = "termsMap";

    protected Map<ParameterKey, String> terms;

    public VendorSearchTerms() {
        this.terms = new HashMap<ParameterKey, String>();
    }

    public VendorSearchTerms(ParameterKey key, String value) {
        this.terms = new HashMap<ParameterKey, String>();
        addSearchTerm(key, value);
    }

    public VendorSearchTerms(ParameterKey key, int value) {
        this.terms = new HashMap<ParameterKey, String>();
        appendSearchTerm(key, value);
    }

    /**
     * Uses the given map itself, not a copy, so later changes made through either reference are
     * shared.
     */
    public VendorSearchTerms(Map<ParameterKey, String> terms)
    {
        this.terms = terms;
    }

    /**
     * put replaces any earlier value for the key, so add and append both overwrite rather than
     * accumulate.
     */
    public void addSearchTerm(ParameterKey key, String value) {
        this.terms.put(key, value);
    }

    public void appendSearchTerm(ParameterKey key, int value) {
        this.terms.put(key, Integer.toString(value));
    }

    /**
     * Double.toString gives forms such as "40.5", or "1.0E-4" for 0.0001.
     */
    public void appendSearchTerm(ParameterKey key, double value) {
        this.terms.put(key, Double.toString(value));
    }

    public Map<ParameterKey, String> getMap(){
        return this.terms;
    }

    /**
     * Iterates the live key set in HashMap's unspecified order; removing through the iterator
     * removes that term.
     */
    public Iterator<ParameterKey> getKeyIterator()
    {
        Set<ParameterKey> keys = this.terms.keySet();
        return keys.iterator();
    }

    public void remove(ParameterKey parameterKey) {
        this.terms.remove(parameterKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle mapBundle = new Bundle();
        // The cast needs a Serializable map; the HashMap made by the other constructors qualifies,
        // and the enum keys serialize by name.
        mapBundle.putSerializable(TERMS_MAP, (Serializable) this.terms);
        dest.writeBundle(mapBundle);
    }

    public static final Parcelable.Creator<VendorSearchTerms> CREATOR = new Parcelable.Creator<VendorSearchTerms>() {
        @Override
        public VendorSearchTerms createFromParcel(Parcel in) {
            // Reads the map back from the same Bundle key; the cast is unchecked.
            Map<ParameterKey, String> inTerms = (Map<ParameterKey, String>) in.readBundle().get(TERMS_MAP);
            return new VendorSearchTerms(inTerms);
        }

        @Override
        public VendorSearchTerms[] newArray(int size) {
            return new VendorSearchTerms[size];
        }
    };

    public String getSearchTerm(ParameterKey key) {
        return this.terms.get(key);
    }

    public boolean contains(ParameterKey key) {
        // A key mapped to null counts as absent, the same as a missing key.
        return (this.terms.get(key) != null);
    }
}
