/*
 * Turns JSON into a User with Gson, whose keys must match User's field names exactly, such as
 * firstname or messagecount; failures print a stack trace and return null.
 */
package com.welsalor.perkscard.android.mappers;

import com.welsalor.perkscard.android.models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class UserResultMapper implements IMapper<String, User> {
    public User Map(String jsonUser) {
        Gson gson = new GsonBuilder().create();

        try {
            return gson.fromJson(jsonUser, User.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
