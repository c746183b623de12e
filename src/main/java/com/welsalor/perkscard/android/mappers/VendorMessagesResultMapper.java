/*
 * Reads a Messages array from a JSON object and builds one VendorMessage per entry from its
 * VendorId, VendorName, MessageId, Subject and MessageText keys, logging and swallowing any error.
 */
package com.welsalor.perkscard.android.mappers;

import com.welsalor.perkscard.android.models.VendorMessage;
import com.welsalor.perkscard.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorMessagesResultMapper implements IMapper<String, List<VendorMessage>> {

    private static final String LOG_TAG = VendorMessagesResultMapper.class.getSimpleName();

    @Override
    public List<VendorMessage> Map(String input) {
        // Stays null if the text or the Messages array cannot be read, so callers get null rather
        // than an empty list.
        List<VendorMessage> messages = null;

        try {
            JSONObject messagesObject = new JSONObject(input);
            JSONArray messageObjects = messagesObject.getJSONArray("Messages");

            int quantity = messageObjects.length();
            // The list is created before the loop, so a failure at a later entry returns the
            // entries already added: with three entries and the third lacking Subject, the list
            // holds two.
            messages = new ArrayList<VendorMessage>();
            for (int i = 0; i < quantity; i++) {
                JSONObject messageObject = messageObjects.getJSONObject(i);

                int vendorId = messageObject.getInt("VendorId");
                String vendorName = messageObject.getString("VendorName");
                int messageId = messageObject.getInt("MessageId");
                String subject = messageObject.getString("Subject");
                String body = messageObject.getString("MessageText");

                VendorMessage message = new VendorMessage(vendorId, vendorName, messageId, subject, body);
                messages.add(message);
            }
        } catch (Exception ex) {
            Logger.getInstance().logException(LOG_TAG, "Error converting JSON to VendorMessage", ex);
        }

        return messages;
    }

}
