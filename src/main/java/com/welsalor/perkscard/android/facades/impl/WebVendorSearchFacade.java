/*
 * Fetches vendor search results, single vendor details and favorites from a remote HTTPS vendor
 * service with GET requests, and maps each response body to model objects through the result
 * mappers. Every URL is built with Uri.Builder from the fixed scheme and authority plus either the
 * vendors or the vendor path. Each request sends an auth token read from the app's private shared
 * preferences, which the constructor opens once and every method then reads. A security exception
 * from a request is rethrown, but other failures are handled differently: the terms-based search
 * returns a wrapper holding a localized error, the location search and the URL lookup print the
 * trace and return null, and favorites rethrows I/O errors. The id lookup only builds a URL and
 * hands it to the URL lookup.
 */
package com.welsalor.perkscard.android.facades.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.facades.VendorSearchFacade;
import com.welsalor.perkscard.android.mappers.VendorSearchResultMapper;
import com.welsalor.perkscard.android.mappers.VendorWrapperResultMapper;
import com.welsalor.perkscard.android.models.Vendor;
import com.welsalor.perkscard.android.models.VendorSearchTerms;
import com.welsalor.perkscard.android.models.VendorSearchWrapper;
import com.welsalor.perkscard.android.utils.Http;
import com.welsalor.perkscard.android.utils.Logger;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Iterator;

public class WebVendorSearchFacade implements VendorSearchFacade {
    private final String TAG = "VendorSearchFacade";

    private static final String SCHEME = "https";
    private static final String AUTHORITY = "mobile.vendor-service.example";
    private static final String VENDORS_PATH = "V2/vendors.ashx";
    private static final String VENDOR_PATH = "V2/vendor.ashx";

    private static final int DEFAULT_NUM_RESULTS = 50;

    private SharedPreferences prefs;

    public WebVendorSearchFacade(Context context) {
        // Opens the same "APP_PREFS" file that the token lookups read "AUTH_TOKEN" from.
        prefs = context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
    }

    @Override
    public VendorSearchWrapper searchVendors(VendorSearchTerms searchTerms) throws GeneralSecurityException {
        VendorSearchWrapper result;
        // This changes the caller's own terms object, so terms with no result count leave here
        // carrying "50".
        if (!searchTerms.contains(VendorSearchTerms.ParameterKey.RESULTS)) {
            searchTerms.addSearchTerm(VendorSearchTerms.ParameterKey.RESULTS, Integer.toString(DEFAULT_NUM_RESULTS));
        }
        String url = toUrl(searchTerms);
        VendorSearchResultMapper mapper = new VendorSearchResultMapper();
        try {
            // With no stored token this sends an empty string, because getAuthToken falls back to
            // "" when prefs is set.
            String httpResponseBody = Http.makeHttpGetRequest(url, getAuthToken());
            result = mapper.Map(httpResponseBody);
        } catch (GeneralSecurityException gsex) {
            throw gsex;
        } catch (Exception ex) {
            Logger.getInstance().logException(TAG, ex.getLocalizedMessage(), ex);
            result = new VendorSearchWrapper();
            // The caller gets a localized generic message inside the wrapper rather than an
            // exception, while the real cause goes only to the log.
            String genericError = BaseApplication.getAppContext().getResources().getString(R.string.general_vendor_search_error);
            result.setError(genericError);
        }
        return result;
    }

    /**
     * Returns "" for null terms. Otherwise each key is appended as an encoded query parameter
     * under its getName() value, so a results term of "50" becomes a results parameter on the
     * vendors path.
     */
    private String toUrl(VendorSearchTerms searchTerms) {
        String result = "";
        if (searchTerms != null) {
            Uri.Builder builder = getBaseVendorsUriBuilder();
            for (Iterator<VendorSearchTerms.ParameterKey> iter = searchTerms.getKeyIterator(); iter.hasNext(); ) {
                VendorSearchTerms.ParameterKey key = iter.next();
                String value = searchTerms.getSearchTerm(key);
                builder.appendQueryParameter(key.getName(), value);
            }
            result = builder.build().toString();
        }
        return result;
    }

    private String getAuthToken() {
        String result = null;
        if (prefs != null) {
            result = prefs.getString("AUTH_TOKEN", "");
        }
        return result;
    }

    @Override
    public VendorSearchWrapper searchVendors(String location, double geoLat, double geoLong, String category) throws GeneralSecurityException {
        VendorSearchResultMapper mapper = new VendorSearchResultMapper();

        String authToken = prefs.getString("AUTH_TOKEN", "");

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME);
        builder.authority(AUTHORITY);
        builder.appendEncodedPath(VENDORS_PATH);
        // An empty address or category is left out rather than sent as a blank parameter. The
        // builder encodes each value.
        if (location != null && location.length() > 0) builder.appendQueryParameter("address", location);
        if (category != null && category.length() > 0) builder.appendQueryParameter("keywords", category);
        // Coordinates are sent only if both are non-zero. For lat 40.7 and lon 0, neither is sent.
        // "" + geoLat uses Double.toString, so 40.7 becomes "40.7".
        if (geoLat != 0 && geoLong != 0) {
            builder.appendQueryParameter("lat", "" + geoLat);
            builder.appendQueryParameter("lon", "" + geoLong);
        }
        builder.appendQueryParameter("results", DEFAULT_NUM_RESULTS + "");
        try {
            String url = builder.build().toString();
            String results = Http.makeHttpGetRequest(url, authToken);
            return mapper.Map(results);
        } catch (GeneralSecurityException gsex) {
            throw gsex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a non-security failure, so callers must handle a null result.
        return null;
    }

    @Override
    public Vendor searchVendors(int vendorId) throws GeneralSecurityException {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME);
        builder.authority(AUTHORITY);
        builder.appendEncodedPath(VENDOR_PATH);
        builder.appendQueryParameter("id", vendorId + "");

        // Building the request and mapping the response are left to the URL overload, so its error
        // handling applies here too.
        return searchVendors(builder.toString());
    }

    @Override
    public Vendor searchVendors(String url) throws GeneralSecurityException {
        // Read directly from prefs; a missing token becomes "".
        String authToken = prefs.getString("AUTH_TOKEN", "");
        VendorWrapperResultMapper mapper = new VendorWrapperResultMapper();
        try {
            String httpResponseBody = Http.makeHttpGetRequest(url, authToken);
            return mapper.Map(httpResponseBody);
        } catch (GeneralSecurityException gsex) {
            throw gsex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public VendorSearchWrapper getFavorites() throws GeneralSecurityException, IOException {
        VendorSearchResultMapper mapper = new VendorSearchResultMapper();

        String authToken = prefs.getString("AUTH_TOKEN", "");

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME);
        builder.authority(AUTHORITY);
        builder.appendEncodedPath(VENDORS_PATH);
        // Asks the vendors path for favorites only, capped at the same default count of 50.
        builder.appendQueryParameter("favorites", "1");
        builder.appendQueryParameter("results", DEFAULT_NUM_RESULTS + "");

        try {
            String url = builder.build().toString();
            String results = Http.makeHttpGetRequest(url, authToken);
            return mapper.Map(results);
        } catch (GeneralSecurityException gsex) {
            throw gsex;
        } catch (IOException ioex) {
            throw ioex;
        }
    }

    /**
     * Gives a new builder on each call, so parameters from one request never carry over into the
     * next.
     */
    private Uri.Builder getBaseVendorsUriBuilder() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME);
        builder.authority(AUTHORITY);
        builder.appendEncodedPath(VENDORS_PATH);
        return builder;
    }
}
