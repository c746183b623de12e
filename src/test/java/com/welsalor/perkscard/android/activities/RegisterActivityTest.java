/*
 * Tests the register screen. fill starts a screen, types every field and submits. Mismatched
 * passwords show invalid_password, and a taken user name shows the server's error. A new user's
 * token is stored locally and on the server, the messages count is reset, and the screen answers
 * RESULT_OK.
 */
package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;
import com.welsalor.perkscard.android.BaseApplication;

import org.junit.Test;

public class RegisterActivityTest extends AppTestCase {

    private RegisterActivity fill(String username, String password, String confirm) {
        RegisterActivity register = start(RegisterActivity.class, null);
        type(register, R.id.edit_username, username);
        // The e-mail has spaces at both ends. The new-user test expects the server to receive it
        // trimmed.
        type(register, R.id.edit_email, " new@example.com ");
        type(register, R.id.edit_password, password);
        type(register, R.id.edit_password_confirm, confirm);
        type(register, R.id.edit_first_name, "Nia");
        type(register, R.id.edit_postal_code, "62701");
        type(register, R.id.edit_group_code, "SPRING");
        click(register, R.id.button_register);
        return register;
    }

    @Test
    public void differentPasswordsShowInvalidPassword() throws Exception {
        fill("nia", "one", "two");
        assertEquals(app().getString(R.string.invalid_password), waitForAlert());
    }

    @Test
    public void newUserSavesSessionAndAnswersOk() throws Exception {
        // The count is set to 2 first, so resetting it to 0 on registration can be seen.
        BaseApplication.getMessagesService().setCount(2);
        RegisterActivity register = fill("nia", "pw", "pw");
        waitFor("registration", register::isFinishing);
        assertEquals(0, BaseApplication.getMessagesService().getCount());

        // RESULT_OK is the result that LoginActivityTest feeds back to make the login screen open
        // search.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("nia", app().getCurrentUser().getUsername());
        String token = register.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).getString("AUTH_TOKEN", "");
        // The token must be non-empty and equal to the one the stub server stored for nia.
        assertFalse(token.isEmpty());
        assertEquals(token, servers.user("nia").get("authToken").getAsString());
        assertEquals("new@example.com", servers.user("nia").get("email").getAsString());
    }

    @Test
    public void takenUserNameShowsServerError() throws Exception {
        // omar already exists on the stub server, so registering that name must fail and leave the
        // screen open.
        RegisterActivity register = fill("omar", "pw", "pw");
        assertEquals("The user name omar is taken", waitForAlert());
        assertTrue(!register.isFinishing());
    }
}
