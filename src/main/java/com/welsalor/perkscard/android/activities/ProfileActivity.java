/*
 * Shows the signed-in user's profile, with buttons to edit it, change the password or log out, and
 * a banner image read from the cache. Each onResume calls loadUserData. That method shows a
 * progress dialog, and a worker thread takes the user from the application object or, when there
 * is none, refetches it by the USERNAME saved at login. The UI thread then fills in the fields or
 * shows an error alert.
 */
package com.welsalor.perkscard.android.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.facades.UserFacade;
import com.welsalor.perkscard.android.facades.impl.WebUserFacade;
import com.welsalor.perkscard.android.models.Address;
import com.welsalor.perkscard.android.models.Phone;
import com.welsalor.perkscard.android.models.User;
import com.welsalor.perkscard.android.utils.Images;

public class ProfileActivity extends FooterActivity {

	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// layout
		setContentView(R.layout.profile);
		super.onCreate(savedInstanceState);

		// mark as selected
		findViewById(R.id.button_bottom_nav_profile).setSelected(true);

		// edit profile button
		Button buttonEdit = (Button) findViewById(R.id.button_edit);
		final android.app.Activity activity = this;
		buttonEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(activity, ProfileEditActivity.class);
				startActivity(i);
			}
		});

		// logout button
		Button buttonLogout = (Button) findViewById(R.id.button_logout);
		buttonLogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				BaseApplication app = (BaseApplication) getApplicationContext();
				// The application builds the intent to show after logout; finishing keeps this
				// screen from being returned to.
				Intent i = app.logoutUser();
				startActivity(i);
				finish();
			}
		});

		// change password button
		Button buttonChangePassword = (Button) findViewById(R.id.button_change_password);
		buttonChangePassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(activity, ChangePasswordActivity.class);
				startActivity(i);
			}
		});
		
		BaseApplication app = (BaseApplication) getApplicationContext();
		ImageView bannerImage = (ImageView) findViewById(R.id.banner_image);
		// The cache is filled by LoginActivity after a successful login; when it is empty, the
		// layout's own image stays.
		Drawable d = Images.loadBannerImageFromCache(this);
		
		if (d != null) {
			bannerImage.setImageDrawable(d);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the edit and change-password screens.
		loadUserData();
	}

	private void loadUserData() {

		final BaseApplication app = (BaseApplication) getApplicationContext();

		// loadUserData is called from onResume on the UI thread, so this block runs at once.
		runOnUiThread(new Runnable() {
			public void run() {

				dialog = ProgressDialog.show(ProfileActivity.this, "", getString(R.string.please_wait));

				Thread thread = new Thread() {
					@Override
					public void run() {

						// The network is used only when the application object holds no user.
						User user = app.getCurrentUser();

						if (user == null) {

							SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
							UserFacade facade = new WebUserFacade(ProfileActivity.this);
							try {
								// USERNAME was stored at login, and "" is the default if it is
								// absent; any exception is swallowed, which leaves the application
								// user null and leads to the alert.
								user = facade.getUser(prefs.getString("USERNAME", ""));
								if (user != null && !user.hasErrors()) {
									// update application object
									app.setUser(user);
								}
							} catch (Exception e) {

							}
						}

						// Views may only be changed on the UI thread, so the result is shown from
						// here.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								dialog.dismiss();
								// The user is re-read from the application object, not taken from
								// the worker's local, so a fetched user with errors, which was
								// never stored, leads to the alert.
								User user = app.getCurrentUser();

								if (user != null) {

									((TextView) findViewById(R.id.username)).setText(user.getUsername());
									((TextView) findViewById(R.id.email)).setText(user.getEmail());
									((TextView) findViewById(R.id.program_name)).setText(user.getProgramName());
									((TextView) findViewById(R.id.first_name)).setText(user.getFirstName());
									((TextView) findViewById(R.id.last_name)).setText(user.getLastName());

									// phone
									Phone phone = user.getPhone();
									// Phone and address are optional; when either is null, its
									// views keep their existing text.
									if (phone != null) {
										((TextView) findViewById(R.id.home_phone)).setText(phone.getHome());
										((TextView) findViewById(R.id.mobile_phone)).setText(phone.getCell());
									}

									// address
									Address address = user.getAddress();
									if (address != null) {
										((TextView) findViewById(R.id.address_1)).setText(address.getAddress1());
										((TextView) findViewById(R.id.address_2)).setText(address.getAddress2());
										((TextView) findViewById(R.id.city)).setText(address.getCity());
										((TextView) findViewById(R.id.state)).setText(address.getState());
										((TextView) findViewById(R.id.postal_code)).setText(address.getPostalCode());
									}

									TableLayout idTable = (TableLayout) findViewById(R.id.table_ids);
									TableLayout dataTable = (TableLayout) findViewById(R.id.table_data);
									// Asks both tables to measure and lay out again after their
									// texts change length.
									idTable.requestLayout();
									dataTable.requestLayout();
								}
								else
								{
									// not able to get the profile
									// show an alert dialog
									AlertDialog.Builder alert = new AlertDialog.Builder(ProfileActivity.this);
									alert.setTitle(getString(R.string.error));
									alert.setMessage(getString(R.string.unable_to_get_profile));
									// The button only closes the alert, and the screen stays open.
									alert.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									});

									alert.show();
								}
							}
						});
					}
				};
				thread.start();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Closes the dialog when leaving the screen, because the worker thread may still be
		// running.
		if (dialog != null) dialog.dismiss();
	}
}
