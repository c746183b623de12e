/*
 * Lets the logged-in user set a new password. It validates the two entry fields on the UI thread,
 * then sends the change through WebUserFacade on a worker thread behind a progress dialog. On
 * success it stores the returned user in BaseApplication and saves its auth token and username to
 * APP_PREFS. Failures go through showErrors, which this class overrides to dismiss the progress
 * dialog first, and an expired session logs the user out.
 */
package com.welsalor.perkscard.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.facades.UserFacade;
import com.welsalor.perkscard.android.facades.impl.WebUserFacade;
import com.welsalor.perkscard.android.models.User;

import java.security.GeneralSecurityException;

public class ChangePasswordActivity extends BaseActivity {
	
	/**
	 * Set when the update starts; showErrors dismisses it if it is present.
	 */
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.change_password);
		
		//have to do this hack or the password fields don't show the proper font.
        ((EditText) findViewById(R.id.edit_password)).setTypeface(Typeface.DEFAULT);
        ((EditText) findViewById(R.id.edit_password_confirm)).setTypeface(Typeface.DEFAULT);      
        
        final BaseApplication app = (BaseApplication) getApplicationContext();
        final User user = app.getCurrentUser();
        
        if (user == null) {
        	finish(); //not logged in, we have a problem.
        }
        
        final ChangePasswordActivity activity = this;
        
        Button buttonCancel = (Button) findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();			}
		});
                
        Button buttonChangePassword = (Button) findViewById(R.id.button_change_password);
        buttonChangePassword.setOnClickListener(new View.OnClickListener() {					
			public void onClick(View v) {
				//no blank space allowed at beginning or end of password field!
				final String password = ((EditText) findViewById(R.id.edit_password)).getText().toString().trim();
				final String passwordConfirm = ((EditText) findViewById(R.id.edit_password_confirm)).getText().toString().trim();
				
				// Both values are trimmed first, so "  abc " and "abc" match. Two blank fields
				// pass the equality check and then report no_password rather than
				// invalid_password.
				if (password.equals(passwordConfirm)) {
					if (password.length() == 0) {
						//an empty password, that's bad.
						showErrors(getString(R.string.no_password), false, false);
					} else {
						//everything/s good
						runOnUiThread(new Runnable() {
							public void run() {
								//show progress screen first
								dialog = ProgressDialog.show(activity, "", getString(R.string.please_wait));
								
								Thread thread = new Thread() {
									public void run() {
										try {
											UserFacade facade = new WebUserFacade(activity);
											// The password is set on a new User built from the
											// current one, and app.setUser runs only on success,
											// so a rejected change leaves the session user
											// untouched.
											User tempUser = new User(user);
											tempUser.setPassword(password);
											User updatedUser = facade.updateUser(tempUser);
											// A null result, server-reported errors and a security
											// exception each end in showErrors, which also
											// dismisses the progress dialog.
											if (updatedUser != null) {
												//did we get any errors?
												if (!updatedUser.hasErrors()) {
													//no errors? sweet
													app.setUser(updatedUser);
													// These are the same keys that
													// BaseApplication.logoutUser removes; saving the
													// returned token keeps the stored session in line
													// with the updated user.
													SharedPreferences settings = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
													SharedPreferences.Editor editor = settings.edit(); 
													editor.putString("AUTH_TOKEN", updatedUser.getAuthToken());
													editor.putString("USERNAME", updatedUser.getUsername());
													editor.commit();
													dialog.dismiss();
													finish();
												} else {
													showErrors(updatedUser.getError(), false, false);
												}
											} else {
												//cant update password
												showErrors(getString(R.string.unable_to_change_password), false, false);
											}
										} catch (GeneralSecurityException e) {
											// Both flags are true, and logout wins over
											// endActivity, so pressing OK logs the user out and
											// opens the login screen.
											showErrors(getString(R.string.expired_session), true, true);
										}
									}
								};
								
								thread.start();
							}
						});						
					}
				} else {
					//passwords don't match, error
					showErrors(getString(R.string.invalid_password), false, false);					
				}				
			}
		});
        
	}
	
	/**
	 * Subclassing errors here so we can close the dialog when they've pressed OK
	 */
	@Override
	protected void showErrors(final String message, final boolean endActivity, final boolean logout) {
		// Dismissal is posted to the UI thread because this method is called from the worker
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		
		super.showErrors(message, endActivity, logout);
	}

}
