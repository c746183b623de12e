/*
 * Tests the forgot-password screen: request types a user name, submits it and returns the alert
 * text. The tests expect the stub server's success message for jane and its error for an unknown
 * name to be shown word for word.
 */
package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;

import org.junit.Test;

public class ForgotPasswordActivityTest extends AppTestCase {

    /**
     * A new screen is started for each request.
     */
    private String request(String username) throws Exception {
        ForgotPasswordActivity screen = start(ForgotPasswordActivity.class, null);
        type(screen, R.id.edit_username, username);
        click(screen, R.id.button_request_password);
        return waitForAlert();
    }

    @Test
    public void knownUserGetsTheServersMessage() throws Exception {
        assertEquals("A link to reset your password was sent to jane@example.com", request("jane"));
    }

    @Test
    public void unknownUserGetsTheServersError() throws Exception {
        assertEquals("No account has the user name nobody", request("nobody"));
    }
}
