/*
 * Tests the change-password screen: mismatched or blank entries show their error alerts, and a
 * matching pair changes the password on the stub server so that only the new one logs in. A token
 * the server rejects leads to the expired-session alert, a logout and the login screen. change
 * logs jane in, opens a new screen and submits one pair.
 */
package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;
import com.welsalor.perkscard.android.BaseApplication;

import org.junit.Test;

public class ChangePasswordActivityTest extends AppTestCase {

    /**
     * Each call starts a new screen, so two calls in one test don't share field contents.
     */
    private ChangePasswordActivity change(String password, String confirm) throws Exception {
        saveSession("jane", "token-jane");
        app().setUser(BaseApplication.getUserFacade().getUser("jane"));
        ChangePasswordActivity screen = start(ChangePasswordActivity.class, null);
        type(screen, R.id.edit_password, password);
        type(screen, R.id.edit_password_confirm, confirm);
        click(screen, R.id.button_change_password);
        return screen;
    }

    @Test
    public void differentOrEmptyPasswordsShowTheirErrors() throws Exception {
        change("new1", "new2");
        assertEquals(app().getString(R.string.invalid_password), waitForAlert());
        // "  " and "" differ, yet the expected alert is no_password rather than invalid_password.
        // The blank check therefore has to win over the mismatch check, and whitespace alone
        // counts as blank.
        change("  ", "");
        assertEquals(app().getString(R.string.no_password), waitForAlert());
    }

    @Test
    public void newPasswordWorksForTheNextLogin() throws Exception {
        ChangePasswordActivity screen = change("fresh-pw", "fresh-pw");
        // Waiting for the screen to finish ensures the server-side change is done before the
        // logins below.
        waitFor("the change", screen::isFinishing);

        assertEquals("Jane", BaseApplication.getUserFacade().loginUser("jane", "fresh-pw").getFirstName());
        // The old password secret1 must now be refused.
        assertEquals("The user name or password is incorrect", BaseApplication.getUserFacade().loginUser("jane", "secret1").getError());
    }

    @Test
    public void rejectedTokenShowsExpiredSessionAndLogsOut() throws Exception {
        // The user is loaded with the valid token, then the stored token is replaced by one the
        // stub server refuses, so the change request fails on authorization.
        saveSession("jane", "token-jane");
        app().setUser(BaseApplication.getUserFacade().getUser("jane"));
        saveSession("jane", "token-revoked");
        ChangePasswordActivity screen = start(ChangePasswordActivity.class, null);
        type(screen, R.id.edit_password, "pw");
        type(screen, R.id.edit_password_confirm, "pw");
        click(screen, R.id.button_change_password);

        assertEquals(app().getString(R.string.expired_session), waitForAlert());
        pressOk();
        // After OK, the screen must start LoginActivity, clear the current user and remove
        // AUTH_TOKEN from the preferences.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(app().getCurrentUser());
        assertFalse(screen.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).contains("AUTH_TOKEN"));
    }
}
