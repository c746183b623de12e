/*
 * Logs the raw search JSON at debug level, then deserializes it into a VendorSearchWrapper with
 * Gson, returning an empty wrapper when parsing throws.
 */
package com.welsalor.perkscard.android.mappers;

import com.welsalor.perkscard.android.models.VendorSearchWrapper;
import com.welsalor.perkscard.android.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Maps the JSON result into a VendorSearchWrapper
 */

public class VendorSearchResultMapper implements IMapper<String, VendorSearchWrapper> {

    private static final String LOG_TAG = VendorSearchResultMapper.class.getName();

    @Override
    public VendorSearchWrapper Map(String jsonSearchResults) {
        Logger.getInstance().logDebug(LOG_TAG, jsonSearchResults);
        Gson gson = new GsonBuilder().create();
        try {
            return gson.fromJson(jsonSearchResults, VendorSearchWrapper.class);
        } catch (Exception ex) {
            Logger.getInstance().logException(LOG_TAG, "error mapping JSON to POJO", ex);
            // The empty wrapper has a count of 0, a null vendor list and a null error, so its
            // hasErrors() is false.
            return new VendorSearchWrapper();
        }
    }

}
