/*
 * Fetches, logs in and updates the current user against one user endpoint, mapping each JSON reply
 * to a User. getUser and updateUser authenticate with the auth token stored in preferences and
 * rethrow security failures. loginUser instead passes the username and password to the request and
 * turns a security failure's message into a User through the same mapper. Any other failure is
 * printed and the method returns null.
 */
package com.welsalor.perkscard.android.facades.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.welsalor.perkscard.android.constants.AppConstants;
import com.welsalor.perkscard.android.facades.UserFacade;
import com.welsalor.perkscard.android.mappers.UserResultMapper;
import com.welsalor.perkscard.android.models.User;
import com.welsalor.perkscard.android.utils.Http;

import java.security.GeneralSecurityException;

public class WebUserFacade implements UserFacade {

	// Scheme/Authority/Path
	private static final String SCHEME = "https";
	private static final String AUTHORITY = "mobile.loyaltyhub.example";
	/**
	 * All three calls use this one path and differ by method and credentials. A GET with the token
	 * fetches, a GET with username and password logs in, and a POST of the user's JSON updates.
	 */
	private static final String USER_PATH = "V2/user.ashx";

	private SharedPreferences prefs;

	public WebUserFacade(Context c) {
		prefs = c.getSharedPreferences(AppConstants.APP_PREFS, Context.MODE_PRIVATE);
	}

	@Override
	public User getUser(String userId) throws GeneralSecurityException {

		UserResultMapper mapper = new UserResultMapper();
		User user = null;

		// Get the authentication token for the request
		String authKey = prefs.getString(AppConstants.AUTH_TOKEN, "");

		// Construct URI
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(SCHEME);
		builder.authority(AUTHORITY);
		builder.appendEncodedPath(USER_PATH);

		try {
			String uri = builder.build().toString();

			// Perform request
			String jsonUserObj = Http.makeHttpGetRequest(uri, authKey);
			user = mapper.Map(jsonUserObj);
		} catch (GeneralSecurityException e) {
			// This is rethrown so it reaches the caller, while other failures are printed and null
			// is returned.
			throw e;
		} catch (Exception e) {
			// Could be multiple exception types here (parser, IOException, etc...)
			e.printStackTrace();
		}

		return user;
	}

	@Override
	public User loginUser(String username, String password) {

		UserResultMapper mapper = new UserResultMapper();
		User user = null;

		// Construct URI
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(SCHEME);
		builder.authority(AUTHORITY);
		builder.appendEncodedPath(USER_PATH);

		try {
			String uri = builder.build().toString();

			// Perform request
			String jsonUserObj = Http.makeHttpGetRequest(uri, username, password);
			user = mapper.Map(jsonUserObj);
		} catch (GeneralSecurityException e) {
			// The exception message is mapped as if it were the reply, so a login that fails with
			// a security exception can still yield a User from the mapper instead of null.
			user = mapper.Map(e.getMessage());
		} catch (Exception e) {
			// Could be multiple exception types here (parser, IOException, etc...)
			e.printStackTrace();
		}

		return user;
	}

	@Override
	public User updateUser(User user) throws GeneralSecurityException {

		UserResultMapper mapper = new UserResultMapper();
		User updatedUser = null;

		// Get the authentication token for the request
		String authKey = prefs.getString(AppConstants.AUTH_TOKEN, "");

		// Construct URI
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(SCHEME);
		builder.authority(AUTHORITY);
		builder.appendEncodedPath(USER_PATH);

		try {
			String uri = builder.build().toString();
			// The request body is the argument's JSON, but the method returns the User mapped from
			// the reply, not the argument.
			String json = user.getJson();

			String jsonResponse = Http.makeHttpJsonPostRequest(uri, json, authKey);
			updatedUser = mapper.Map(jsonResponse);
		} catch (GeneralSecurityException e) {
			throw e;
		} catch (Exception e) {
			// Could be multiple exception types here (parser, IOException, etc...)
			e.printStackTrace();
		}

		return updatedUser;
	}

}
