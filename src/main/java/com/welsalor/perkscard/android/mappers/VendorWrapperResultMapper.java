/*
 * Deserializes JSON straight into a Vendor with Gson, matching capitalized keys such as VendorId
 * to fields; on any exception it logs the exception's own message as the text and returns null.
 */
package com.welsalor.perkscard.android.mappers;

import com.welsalor.perkscard.android.models.Vendor;
import com.welsalor.perkscard.android.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class VendorWrapperResultMapper implements IMapper<String,Vendor> {

    private static final String TAG = VendorWrapperResultMapper.class.getSimpleName();

    @Override
    public Vendor Map(String jsonVendorResults){
        Gson gson = new GsonBuilder().create();
        try {
            return gson.fromJson(jsonVendorResults, Vendor.class);
        } catch (Exception ex) {
            Logger.getInstance().logException(TAG,ex.getLocalizedMessage(),ex);
            return null;
        }
    }
}
