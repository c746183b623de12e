/*
 * Registers a new user by posting the user's JSON to the user endpoint with a fixed anonymous
 * credential and mapping the reply to a User.
 */
package com.welsalor.perkscard.android.facades;

import android.net.Uri;

import com.welsalor.perkscard.android.mappers.UserResultMapper;
import com.welsalor.perkscard.android.models.User;
import com.welsalor.perkscard.android.utils.Http;

import java.security.GeneralSecurityException;

public class RegisterFacade {

	private static final String SCHEME = "https";
	private static final String AUTHORITY = "mobile.loyaltyhub.example";
	private static final String REGISTER_PATH = "V2/user.ashx";
	private static final String ANONYMOUS = "anonymous";

	public RegisterFacade() {
		
	}

	public User registerUser(User user) {

		UserResultMapper mapper = new UserResultMapper();
		User newUser = null;

		// Construct URI
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(SCHEME);
		builder.authority(AUTHORITY);
		builder.appendEncodedPath(REGISTER_PATH);

		try {
			String uri = builder.build().toString();
			String json = user.getJson();

			// The fixed anonymous value is sent where the other services send the stored auth
			// token.
			String jsonResponse = Http.makeHttpJsonPostRequest(uri, json, ANONYMOUS);
			newUser = mapper.Map(jsonResponse);
		} catch (GeneralSecurityException e) {
			// The security exception's message is mapped as if it were the reply, so the caller
			// gets whatever User the mapper builds from it. Any other failure is printed and
			// leaves the result null.
			newUser = mapper.Map(e.getMessage());
		} catch (Exception e) {
			// Could be multiple exception types here (parser, IOException, etc...)
			e.printStackTrace();
		}

		return newUser;
	}

}
