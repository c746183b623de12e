/*
 * Lets a signed-in user edit their profile. onCreate fills the edit boxes and checkboxes from the
 * application's current user. The done button copies the form into a new User built from that user
 * and sends it through the user facade on a background thread. A good reply replaces the
 * application's user, stores its auth token and username in the private APP_PREFS preferences and
 * closes the screen. An error reply, a null reply or a security exception goes through showErrors,
 * which first dismisses the progress dialog that the done handler opened; onPause dismisses it
 * too.
 */
package com.welsalor.perkscard.android.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.facades.UserFacade;
import com.welsalor.perkscard.android.facades.impl.WebUserFacade;
import com.welsalor.perkscard.android.models.Address;
import com.welsalor.perkscard.android.models.OptIn;
import com.welsalor.perkscard.android.models.Phone;
import com.welsalor.perkscard.android.models.User;

import java.security.GeneralSecurityException;

public class ProfileEditActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.profile_edit);

		// pull user profile from base app
		final BaseApplication app = (BaseApplication) getApplicationContext();
		// The done handler builds its update from this same captured reference, not from a fresh
		// read of the application's user when the button is pressed.
		final User user = app.getCurrentUser();

		if (user != null)
		{
			final EditText et_email = (EditText) findViewById(R.id.edit_email);
			et_email.setText(user.getEmail());

			final EditText et_firstname = (EditText) findViewById(R.id.edit_first_name);
			et_firstname.setText(user.getFirstName());

			final EditText et_lastname = (EditText) findViewById(R.id.edit_last_name);
			et_lastname.setText(user.getLastName());

			// Phone, address and opt-in parts are each optional. When one is null its fields keep
			// whatever the layout gives them, and that content is still read and sent on done.
			Phone phone = user.getPhone();

			if (phone != null)
			{
				final EditText et_homephone = (EditText) findViewById(R.id.edit_home_phone);
				et_homephone.setText(phone.getHome());

				final EditText et_mobilephone = (EditText) findViewById(R.id.edit_mobile_phone);
				et_mobilephone.setText(phone.getCell());
			}

			Address address = user.getAddress();

			if (address != null)
			{
				// address 1
				final EditText et_address1 = (EditText) findViewById(R.id.edit_address_1);
				et_address1.setText(address.getAddress1());

				// address 2
				final EditText et_address2 = (EditText) findViewById(R.id.edit_address_2);
				et_address2.setText(address.getAddress2());

				// city
				final EditText et_city = (EditText) findViewById(R.id.edit_city);
				et_city.setText(address.getCity());

				// state
				final EditText et_state = (EditText) findViewById(R.id.edit_state);
				et_state.setText(address.getState());

				// postalcode
				final EditText et_postalcode = (EditText) findViewById(R.id.edit_postal_code);
				et_postalcode.setText(address.getPostalCode());
			}

			final OptIn optin = user.getOptIn();

			if (optin != null)
			{
				// optin
				final CheckBox cb_email = (CheckBox) findViewById(R.id.checked_email);
				cb_email.setChecked(optin.getEmail());

				final CheckBox cb_sms = (CheckBox) findViewById(R.id.checked_sms);
				cb_sms.setChecked(optin.getSms());
			}
		}
		else
		{
			// finish activity as user cannot be null
			finish();
		}

		// cancel
		final Button btnCancel = (Button) findViewById(R.id.button_cancel);
		btnCancel.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		// done
		final Button btnDone = (Button) findViewById(R.id.button_done);
		// Captured so the anonymous listener, runnable and thread below can pass the activity
		// itself as a context and reach its preferences.
		final ProfileEditActivity activity = this;

		btnDone.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				// runOnUiThread runs the block at once when called from the UI thread, as a click
				// handler is. So the dialog shows and the fields are read before the worker thread
				// starts.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Stored in the field so showErrors and onPause can dismiss it. Each click
						// shows a new dialog and overwrites the reference.
						dialog = ProgressDialog.show(activity, "", getString(R.string.please_wait));

						String email = ((EditText) findViewById(R.id.edit_email)).getText().toString();
						String firstName = ((EditText) findViewById(R.id.edit_first_name)).getText().toString();
						String lastName = ((EditText) findViewById(R.id.edit_last_name)).getText().toString();
						String homePhone = ((EditText) findViewById(R.id.edit_home_phone)).getText().toString();
						String cellPhone = ((EditText) findViewById(R.id.edit_mobile_phone)).getText().toString();
						String addr1 = ((EditText) findViewById(R.id.edit_address_1)).getText().toString();
						String addr2 = ((EditText) findViewById(R.id.edit_address_2)).getText().toString();
						String city = ((EditText) findViewById(R.id.edit_city)).getText().toString();
						String state = ((EditText) findViewById(R.id.edit_state)).getText().toString();
						String zipCode = ((EditText) findViewById(R.id.edit_postal_code)).getText().toString();
						boolean optInEmail = ((CheckBox) findViewById(R.id.checked_email)).isChecked();
						boolean optInSms = ((CheckBox) findViewById(R.id.checked_sms)).isChecked();

						// create temp object
						final User tempUser = new User(user);
						tempUser.setAddress1(addr1);
						tempUser.setAddress2(addr2);
						tempUser.setCellPhone(cellPhone);
						tempUser.setCity(city);
						tempUser.setEmail(email);
						tempUser.setFirstName(firstName);
						tempUser.setHomePhone(homePhone);
						tempUser.setLastName(lastName);
						tempUser.setPostalCode(zipCode);
						tempUser.setState(state);
						tempUser.setOptInEmail(optInEmail);
						tempUser.setOptInSms(optInSms);
						tempUser.setPassword(null);

						// update remote
						Thread userUpdate = new Thread()
						{
							public void run()
							{
								try
								{
									// call facade to update user endpoint
									UserFacade facade = new WebUserFacade(activity);
									// A null result ends the screen via showErrors with
									// endActivity true. A result carrying errors keeps the screen
									// open so the user can correct the form.
									User updatedUser = facade.updateUser(tempUser);

									if (updatedUser != null)
									{
										if (!updatedUser.hasErrors())
										{
											// The reply, not tempUser, becomes the application's
											// user. Its token and username are what get persisted,
											// so the session continues with whatever the server
											// returned.
											app.setUser(updatedUser);

											// save authToken and username
											SharedPreferences.Editor editor = activity.getSharedPreferences("APP_PREFS", MODE_PRIVATE).edit();
											editor.putString("AUTH_TOKEN", updatedUser.getAuthToken());
											editor.putString("USERNAME", updatedUser.getUsername());
											// commit writes synchronously, which blocks only this
											// worker thread.
											editor.commit();

											finish();
										}
										else
											showErrors(updatedUser.getError(), false, false);
									}
									else
										showErrors(getString(R.string.unable_to_update), true, false);
								}
								catch (GeneralSecurityException gse)
								{
									// A security exception from the facade is treated as an
									// expired session, so both endActivity and logout are true.
									showErrors(getString(R.string.expired_session), true, true);
								}
							}
						};

						userUpdate.start();
					}
				});
			}
		});

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Dismissing here keeps a showing dialog from staying attached to a paused window.
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	protected void showErrors(final String message, final boolean endActivity, final boolean logout)
	{
		// showErrors is reached from the worker thread, so the dismissal is posted to the UI
		// thread before the base class handles the message.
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
	 * Null until the first done click, and replaced on each later click.
	 */
	private ProgressDialog dialog;
}
