/*
 * Deserializes JSON into a UserWrapper with Gson, using field names as keys; any exception is
 * printed to standard error and the method returns null instead of throwing.
 */
package com.welsalor.perkscard.android.mappers;

import com.welsalor.perkscard.android.models.UserWrapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class UserWrapperResultMapper implements IMapper<String, UserWrapper> {
    public UserWrapper Map(String jsonUser) {
        Gson gson = new GsonBuilder().create();
        try {
            return gson.fromJson(jsonUser, UserWrapper.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
