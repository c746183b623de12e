/*
 * Deserializes JSON into a Message with Gson, matching keys to field names such as message and
 * error; any exception is printed and yields null.
 */
package com.welsalor.perkscard.android.mappers;

import com.welsalor.perkscard.android.models.Message;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class MessageResultMapper implements IMapper<String, Message> {
    public Message Map(String jsonMessage) {
        Gson gson = new GsonBuilder().create();
        try {
            return gson.fromJson(jsonMessage, Message.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
