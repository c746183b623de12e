/*
 * Adds or removes a favorite vendor by sending one authenticated GET to the favorites endpoint.
 * Both public methods delegate to toggleFavorite. It reads the auth token from preferences, puts
 * the vendor id in the query and appends remove=true only when removing. Success means only that
 * the request did not throw, since the response is logged and not parsed.
 */
package com.welsalor.perkscard.android.facades.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.welsalor.perkscard.android.constants.AppConstants;
import com.welsalor.perkscard.android.facades.FavoritesService;
import com.welsalor.perkscard.android.utils.Http;
import com.welsalor.perkscard.android.utils.Logger;

import java.security.GeneralSecurityException;

public class WebFavoritesService implements FavoritesService {

	private static final String LOG_TAG = WebFavoritesService.class.getSimpleName();

	private static final String SCHEME = "https";

	private static final String AUTHORITY = "mobile.loyaltyhub.example";

	private static final String FAVORITES_PATH = "V2/favorites.ashx";

	private static final String ID_PARAMETER_KEY = "id";
	private static final String REMOVE_PARAMETER_KEY = "remove";

	private SharedPreferences mPreferences;

	/**
	 * Constructor
	 * 
	 * @param c context required for accessing the Application settings
	 */
	public WebFavoritesService(Context c) {
		this.mPreferences = c.getSharedPreferences(AppConstants.APP_PREFS, Context.MODE_PRIVATE);
	}

	@Override
	public boolean remove(int vendorId) {
		return toggleFavorite(vendorId, false);
	}

	@Override
	public boolean add(int vendorId) {
		return toggleFavorite(vendorId, true);
	}

	/**
	 * Adds the vendor to or removes it from the favorites.
	 * @param vendorId
	 * @param isFavorite
	 * @return true if the call is successful, otherwise false
	 */
	private boolean toggleFavorite(int vendorId, boolean isFavorite) {

		// This starts true and is cleared by any exception from building the URL or making the
		// request.
		boolean success = true;

		String authToken = mPreferences.getString(AppConstants.AUTH_TOKEN, "");

		Uri.Builder builder = new Uri.Builder();
		builder.scheme(SCHEME);
		builder.authority(AUTHORITY);
		builder.appendEncodedPath(FAVORITES_PATH);
		builder.appendQueryParameter(ID_PARAMETER_KEY, Integer.toString(vendorId));
		// For example, removing vendor 42 sends the favorites path with id=42&remove=true, while
		// adding it sends only id=42.
		if (!isFavorite) {
			builder.appendQueryParameter(REMOVE_PARAMETER_KEY, Boolean.toString(true));
		}

		try {
			String url = builder.build().toString();
			String jsonResponse = Http.makeHttpGetRequest(url, authToken);
			Logger.getInstance().logDebug(LOG_TAG, jsonResponse);
		} catch (GeneralSecurityException e) {
			// Security failures are not rethrown here, unlike in the messages and user services,
			// so the caller only sees false.
			success = false;
		} catch (Exception e) {
			success = false;
		}

		return success;
	}

}
