/*
 * Stub messages service that returns one fixed message and keeps a count in memory. Fetching
 * resets the count to the list size, each delete lowers it by one, and setCount overwrites it.
 */
package com.welsalor.perkscard.android.facades.test;

import com.welsalor.perkscard.android.facades.MessagesService;
import com.welsalor.perkscard.android.models.VendorMessage;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class TestMessagesService implements MessagesService {
    private int mCount = 0;

    @Override
    public List<VendorMessage> getMessages() throws GeneralSecurityException {
        List<VendorMessage> messages = new ArrayList<VendorMessage>();
        messages.add(new VendorMessage(1, "TestVendor", 1, "The Subject", "The body"));
        mCount = messages.size();
        return messages;
    }

    @Override
    public boolean delete(int messageId) throws GeneralSecurityException {
        // The id is ignored and success is always reported, so repeated deletes can push the count
        // below zero.
        mCount--;
        return true;
    }
    @Override
    public int getCount() {

        return mCount;
    }
    @Override
    public void setCount(int count) {
        mCount = count;
    }
}
