/*
 * Lists and deletes vendor messages through authenticated GET requests to the messages endpoint,
 * and tracks a message count in memory. getMessages sets the count to the size of the mapped list,
 * a successful delete lowers it by one, and setCount overwrites it. The count is therefore only as
 * current as the last of these calls on this instance. Security failures from listing reach the
 * caller, while other failures are printed and null is returned.
 */
package com.welsalor.perkscard.android.facades.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.welsalor.perkscard.android.constants.AppConstants;
import com.welsalor.perkscard.android.facades.MessagesService;
import com.welsalor.perkscard.android.mappers.VendorMessagesResultMapper;
import com.welsalor.perkscard.android.models.VendorMessage;
import com.welsalor.perkscard.android.utils.Http;
import com.welsalor.perkscard.android.utils.Logger;

import java.security.GeneralSecurityException;
import java.util.List;

public class WebMessagesService implements MessagesService {

	private static final String LOG_TAG = WebMessagesService.class.getSimpleName();

	private static final String SCHEME = "https";

	private static final String AUTHORITY = "mobile.loyaltyhub.example";

	private static final String MESSAGES_PATH = "V2/messages.ashx";

	private static final String ID_PARAMETER_KEY = "id";
	private static final String DELETE_PARAMETER_KEY = "delete";

	private SharedPreferences mPreferences;
	
	private int mCount = 0;

	/**
	 * Constructor
	 * 
	 * @param c context required for accessing the Application settings
	 */
	public WebMessagesService(Context c) {
		this.mPreferences = c.getSharedPreferences(AppConstants.APP_PREFS, Context.MODE_PRIVATE);
	}

	@Override
	public List<VendorMessage> getMessages() throws GeneralSecurityException {

		String authToken = getAuthToken();
		// The helper returns a builder for the messages path with no query parameters.
		Uri.Builder builder = getBaseFavoritesUriBuilder();

		String uri = builder.build().toString();
		VendorMessagesResultMapper mapper = new VendorMessagesResultMapper();
		List<VendorMessage> messages = null;

		try {
			String jsonResponse = Http.makeHttpGetRequest(uri, authToken);
			messages = mapper.Map(jsonResponse);
			// If the mapper returns null, size() throws, the exception is printed, and null is
			// returned with the count unchanged.
			mCount = messages.size();
		} catch (GeneralSecurityException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messages;
	}

	@Override
	public boolean delete(int vendorId) throws GeneralSecurityException {

		String authToken = getAuthToken();
		Uri.Builder builder = getBaseFavoritesUriBuilder();
		builder.appendQueryParameter(ID_PARAMETER_KEY, Integer.toString(vendorId));
		// For example, deleting vendor 7 sends the messages path with id=7&delete=true.
		builder.appendQueryParameter(DELETE_PARAMETER_KEY, Boolean.toString(true));

		boolean success = true;

		try {
			String url = builder.build().toString();
			String jsonResponse = Http.makeHttpGetRequest(url, authToken);
			Logger.getInstance().logDebug(LOG_TAG, jsonResponse);
		} catch (GeneralSecurityException e) {
			success = false;
		} catch (Exception e) {
			// Security failures are reported as false rather than thrown, so delete never
			// propagates one.
			success = false;
		}
		
		if (success) {
			// Only a request that did not throw lowers the count, and there is no lower bound.
			// More deletes than the last fetched count make it negative.
			mCount--;
		}

		return success;
	}

	private String getAuthToken() {
		// This returns an empty string when no token is stored.
		return this.mPreferences.getString(AppConstants.AUTH_TOKEN, "");
	}

	private Uri.Builder getBaseFavoritesUriBuilder() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(SCHEME);
		builder.authority(AUTHORITY);
		builder.appendEncodedPath(MESSAGES_PATH);

		return builder;
	}

	@Override
	public int getCount() {
		return mCount;
	}
	
	@Override
	public void setCount(int count) {
		this.mCount = count;
	}

}
