package com.welsalor.perkscard.android.facades;

import com.welsalor.perkscard.android.models.VendorMessage;

import java.security.GeneralSecurityException;
import java.util.List;

public interface MessagesService {

	public List<VendorMessage> getMessages() throws GeneralSecurityException;
	
	public boolean delete(int vendorId) throws GeneralSecurityException;
	
	/**
	 * In the web implementation, getMessages sets the count and each successful delete lowers it;
	 * it is never fetched on its own.
	 */
	public int getCount();
	public void setCount(int count);
}
