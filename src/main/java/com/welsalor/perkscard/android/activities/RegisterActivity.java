/*
 * Registers a new account. The register button reads the form, checks that the two password
 * entries match, and builds a new User that a RegisterFacade sends on a background thread. On
 * success the returned user becomes the application's user and its message count goes to the
 * messages service. Its auth token and username are also saved in APP_PREFS, and the screen
 * finishes with RESULT_OK. Cancel finishes with RESULT_CANCELED. Each failure path goes through
 * showErrors, which dismisses the progress dialog and keeps the screen open.
 */
package com.welsalor.perkscard.android.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.facades.RegisterFacade;
import com.welsalor.perkscard.android.models.User;

public class RegisterActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// ui for registration

		setContentView(R.layout.register);

		// password edit box
		final EditText password = (EditText) findViewById(R.id.edit_password);
		password.setTypeface(Typeface.DEFAULT);

		// confirm password
		final EditText passwordConfirm = (EditText) findViewById(R.id.edit_password_confirm);
		passwordConfirm.setTypeface(Typeface.DEFAULT);

		// cancel
		final Button btnCancel = (Button) findViewById(R.id.button_cancel);

		btnCancel.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				// The caller can tell a cancel from a completed registration by this result code.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// register
		final Button btnRegister = (Button) findViewById(R.id.button_register);
		final RegisterActivity activity = this;

		btnRegister.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// The dialog shows before validation, so a password mismatch also opens
						// it. showErrors dismisses it in that case as well.
						dialog = ProgressDialog.show(activity, "", getString(R.string.please_wait));

						// pull fields from ui
						String username = ((EditText) findViewById(R.id.edit_username)).getText().toString();
						// Only the email is trimmed. The username, passwords and other fields are
						// sent exactly as typed, so leading or trailing spaces in a password are
						// part of it.
						String email = ((EditText) findViewById(R.id.edit_email)).getText().toString().trim();
						String password = ((EditText) findViewById(R.id.edit_password)).getText().toString();
						String passwordConfirm = ((EditText) findViewById(R.id.edit_password_confirm)).getText().toString();
						String firstName = ((EditText) findViewById(R.id.edit_first_name)).getText().toString();
						String lastName = ((EditText) findViewById(R.id.edit_last_name)).getText().toString();
						String phone = ((EditText) findViewById(R.id.edit_mobile_phone_number)).getText().toString();
						String postalCode = ((EditText) findViewById(R.id.edit_postal_code)).getText().toString();
						String groupId = ((EditText) findViewById(R.id.edit_group_code)).getText().toString();

						// optin/out checkboxes (checked = optin)
						boolean optInEmail = ((CheckBox) findViewById(R.id.checked_email)).isChecked();
						boolean optInSMS = ((CheckBox) findViewById(R.id.checked_sms)).isChecked();

						// check password
						if (!password.equals(passwordConfirm))
						{
							showErrors(getString(R.string.invalid_password), false, false);
						}
						else
						{
							// create new user object for registration
							final User tempUser =
								new User(
									username, // username
									email, // email
									password, // password
									firstName, // firstname
									lastName, // lastname
									phone, // cellphone
									postalCode, // postalcode
									groupId, // group id
									optInEmail, // optin email
									optInSMS, // optin sms
									0 // program
								);

							// start thread to initiate network calls
							Thread register = new Thread()
							{
								public void run()
								{
									// call registration rest endpoint returning active user
									RegisterFacade register = new RegisterFacade();
									// This network call runs on the worker thread. A null result,
									// or a user with errors, leaves the screen open for another
									// try.
									User user = register.registerUser(tempUser);

									if (user != null && !user.hasErrors())
									{
										// set user to user object in main application
										BaseApplication app = (BaseApplication) getApplicationContext();
										app.setUser(user);
										// Seeds the messages service with the count that the
										// registration reply carried.
										BaseApplication.getMessagesService().setCount(user.getMessageCount());

										// save authToken and username
										SharedPreferences.Editor editor = activity.getSharedPreferences("APP_PREFS", MODE_PRIVATE).edit();
										editor.putString("AUTH_TOKEN", user.getAuthToken());
										editor.putString("USERNAME", user.getUsername());
										// commit writes synchronously, which blocks only this
										// worker thread.
										editor.commit();

										// RESULT_OK is set before finish so that the caller
										// receives it.
										setResult(RESULT_OK);
										finish();
									}
									else if (user != null && user.hasErrors())
									{
										showErrors(user.getError(), false, false);
									}
									else
									{
										// Reached only when the facade returned null.
										showErrors(getString(R.string.unable_to_register), false, false);
									}
								}
							};

							register.start();
						}
					}
				});
			}

		});

	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Called from the worker thread and once from the UI thread, so the dismissal is always
	 * posted. endActivity and logout are false at every call in this class.
	 */
	@Override
	protected void showErrors(final String message, final boolean endActivity, final boolean logout)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// dismiss the progressdialog
				if (dialog != null)
					dialog.dismiss();
			}
		});

		super.showErrors(message, endActivity, logout);
	}

	/**
	 * Set on each register click. onPause and showErrors dismiss whatever it last held.
	 */
	private ProgressDialog dialog;
}
