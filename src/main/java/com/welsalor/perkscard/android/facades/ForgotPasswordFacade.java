/*
 * Asks the service to start a password reset for a username and maps the JSON reply to a Message.
 */
package com.welsalor.perkscard.android.facades;

import android.net.Uri;

import com.welsalor.perkscard.android.mappers.MessageResultMapper;
import com.welsalor.perkscard.android.models.Message;
import com.welsalor.perkscard.android.utils.Http;

public class ForgotPasswordFacade {

	private static final String SCHEME = "https";
	private static final String AUTHORITY = "mobile.loyaltyhub.example";
	private static final String REGISTER_PATH = "forgotpassword.ashx";	

	public ForgotPasswordFacade() {
		
	}

	public Message forgotPassword(String username) {

		MessageResultMapper mapper = new MessageResultMapper();
		Message message = null;

		// Construct URI
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(SCHEME);
		builder.authority(AUTHORITY);
		builder.appendEncodedPath(REGISTER_PATH);

		try {
			// The username goes into the three-argument request with an empty string beside it,
			// which is the same overload loginUser calls with username and password.
			String uri = builder.build().toString();

			// Perform request
			String jsonResponse = Http.makeHttpGetRequest(uri, username, "");
			message = mapper.Map(jsonResponse);
		} catch (Exception e) {
			// Could be multiple exception types here (parser, IOException, etc...)
			e.printStackTrace();
		}

		// This is null if building, requesting or mapping throws, because the error is only
		// printed.
		return message;
	}

}
