/*
 * Runs the login screen: a button click shows a progress dialog and reads the username and
 * password, and a worker thread sends them to the user facade. On success the user goes into the
 * application object, the message count is set, the auth token and username are saved to the
 * "APP_PREFS" preferences, and the banner image is fetched and cached before SearchActivity starts
 * and this screen finishes. On failure showErrors closes the dialog on the UI thread and shows the
 * error. Registration is started for a result, and a RESULT_OK from it also leads to
 * SearchActivity.
 */
package com.welsalor.perkscard.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.facades.UserFacade;
import com.welsalor.perkscard.android.models.User;
import com.welsalor.perkscard.android.utils.Images;

public class LoginActivity extends BaseActivity {

	private static final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * Request codes for startActivityForResult; onActivityResult treats both the same, so
	 * RESULT_OK from either opens the search screen.
	 */
	private static final int RESULT_LOGIN = 0;
	private static final int RESULT_REGISTER = 1;

	/**
	 * Created by the login click and closed by onPause or by showErrors; it holds only the most
	 * recent dialog.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// initial setup
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		EditText editPassword = (EditText) findViewById(R.id.edit_password);
		editPassword.setTypeface(Typeface.DEFAULT);

		// login button
		Button buttonLogin = (Button) findViewById(R.id.button_login);
		

		// Captured so the anonymous listeners and the thread can pass the activity as a Context,
		// since inside them "this" is the anonymous object.
		final android.app.Activity activity = this;
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onClick already runs on the UI thread, so runOnUiThread runs this block at once
				// rather than queueing it.
				runOnUiThread(new Runnable() {
					public void run() {

						dialog = ProgressDialog.show(activity, "", getString(R.string.please_wait));

						EditText editUsername = (EditText) findViewById(R.id.edit_username);
						// Both fields are read on the UI thread and kept in final locals so the
						// worker thread can use the values without touching the views.
						final String username = editUsername.getText().toString();

						EditText editPassword = (EditText) findViewById(R.id.edit_password);
						final String password = editPassword.getText().toString();

						// The blocking facade call runs on this thread so the UI thread stays
						// responsive while the dialog is shown.
						Thread thread = new Thread() {

							@Override
							public void run() {
								
								UserFacade facade = BaseApplication.getUserFacade();
								User user = facade.loginUser(username, password);

								// The branches cover three results: a user without errors is a
								// success, a user with errors carries the rejection message, and
								// null means no usable response.
								if (user != null && !user.hasErrors()) {
									BaseApplication app = (BaseApplication) getApplicationContext();
									app.setUser(user);
									BaseApplication.getMessagesService().setCount(user.getMessageCount());

									// store to local storage
									SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
									SharedPreferences.Editor editor = prefs.edit();
									editor.putString("AUTH_TOKEN", user.getAuthToken());
									editor.putString("USERNAME", user.getUsername());
									editor.commit();

									// The banner is downloaded and cached before leaving, so
									// ProfileActivity can load it from the cache without a network
									// call.
									Drawable bannerImage = Images.LoadRescaledImageFromWebResource(activity, app.getBannerUrl(user));
									Images.cacheBannerImage(activity, bannerImage);

									setResult(RESULT_OK);
									Intent i = new Intent(LoginActivity.this, SearchActivity.class);
									startActivity(i);
									finish();
								}
								else if (user != null && user.hasErrors()) {
									// login rejected, show the returned error
									showErrors(user.getError(), false, false);
								}
								else {
									// no response from the login call
									showErrors(getString(R.string.unable_to_login), false, false);
								}
							}
						};

						thread.start();
					}
				});
			}
		});

		// forgot password link
		TextView buttonForget = (TextView) findViewById(R.id.forgot_password);
		buttonForget.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(activity, ForgotPasswordActivity.class);
				startActivity(i);
			}
		});

		// register button
		Button buttonRegister = (Button) findViewById(R.id.button_register);
		buttonRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivityForResult(i, RESULT_REGISTER);
			}
		});
		
		// info button
		ImageView buttonInfo = (ImageView) findViewById(R.id.button_info);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(LoginActivity.this, HelpActivity.class);
				i.putExtra("com.welsalor.perkscard.android.activities.BACK_ACTIVITY_CLASSNAME", LoginActivity.class.getName());
				i.putExtra("com.welsalor.perkscard.android.activities.HELP_ON_ACTIVITY", LoginActivity.class.getSimpleName());
				startActivity(i);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Closes the dialog so it does not outlive the paused screen; the worker thread may still
		// finish later and call showErrors.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Called from the worker thread, so the dismissal is posted to the UI thread; both flags are
	 * passed through to the base dialog, and the login path passes false for each, so the screen
	 * stays open and no logout happens.
	 */
	@Override
	protected void showErrors(String message, boolean endActivity, boolean logout) {

		// kill the progress dialog
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		// show error dialog
		super.showErrors(message, endActivity, logout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any other result, such as backing out of registration, is ignored and the login screen
		// stays.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_LOGIN:
			case RESULT_REGISTER:

				// from login or register
				Intent i = new Intent(this, SearchActivity.class);
				startActivity(i);
				finish();
				break;

			default:
			}
		}
	}
}
