/*
 * Lets a user request a password reset by username: the request button shows a progress dialog,
 * reads the username, and calls ForgotPasswordFacade on a new worker thread. A response without
 * errors produces a success alert whose OK button closes the screen; an error response or a null
 * one goes through showErrors, which this class overrides to dismiss the progress dialog on the UI
 * thread first. The dialog is also dismissed on pause.
 */
package com.welsalor.perkscard.android.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.facades.ForgotPasswordFacade;
import com.welsalor.perkscard.android.models.Message;

public class ForgotPasswordActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private static final String TAG = "ForgotPasswordActivity";

    /**
     * Shared by the click handler, the worker thread's callbacks, showErrors and onPause; assigned
     * anew on each request.
     */
    private ProgressDialog dialog;

    // region Life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);

        setupViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed on pause so the dialog does not outlive the window if the user leaves
        // mid-request.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // endregion

    // region Helpers

    private void setupViews() {
        // Cancel button
        Button buttonCancel = (Button) findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View aV) {
                ForgotPasswordActivity.this.finish();
            }
        });

        // Request password button
        Button buttonForgotPassword = (Button) findViewById(R.id.button_request_password);
        final ForgotPasswordActivity activity = this;
        buttonForgotPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View aV) {
                // The click already runs on the UI thread, so this runnable executes at once.
                runOnUiThread(new Runnable() {
                    public void run() {
                        dialog = ProgressDialog.show(activity, "", getString(R.string.please_wait));
                        // Read here, on the UI thread, so the worker thread gets a plain string
                        // and never touches the EditText.
                        final String username = ((EditText) findViewById(R.id.edit_username)).getText().toString();

                        Thread t = new Thread() {
                            public void run() {
                                ForgotPasswordFacade facade = new ForgotPasswordFacade();
                                // Runs off the UI thread; the result is final so the UI runnable
                                // below can use it.
                                final Message response = facade.forgotPassword(username);

                                if (response != null && !response.hasErrors()) {
                                    // Dialogs must be shown from the UI thread, hence the hop back
                                    // before building the alert.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            dialog.dismiss();
                                            AlertDialog.Builder alert = new AlertDialog.Builder(ForgotPasswordActivity.this);

                                            alert.setTitle(getString(R.string.success));
                                            alert.setMessage(response.getMessage());

                                            alert.setNeutralButton(getString(R.string.ok),
                                                    new DialogInterface.OnClickListener() {
                                                        // Finishing only on OK keeps the success message on
                                                        // screen until the user confirms it.
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Close this screen
                                                            ForgotPasswordActivity.this.finish();
                                                        }
                                                    });

                                            alert.show();
                                        }
                                    });
                                } else if (response != null && response.hasErrors()) {
                                    // Runs on the worker thread; the overridden showErrors posts
                                    // the dialog dismissal to the UI thread before the message is
                                    // shown.
                                    showErrors(response.getError(), false, false);
                                } else {
                                    // A null response carries no error text, so a fixed message is
                                    // shown instead.
                                    showErrors(getString(R.string.unable_to_change_password), false, false);
                                }
                            }
                        };
                        t.start();
                    }
                });
            }
        });

    }

    @Override
    protected void showErrors(final String aErrorText, final boolean aFinish, boolean aLogout) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        super.showErrors(aErrorText, aFinish, aLogout);
    }

}
