package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;
import com.welsalor.perkscard.android.utils.Images;

import org.junit.Test;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void rightPasswordStoresSessionAndOpensSearch() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.edit_username, "jane");
        type(login, R.id.edit_password, "secret1");
        click(login, R.id.button_login);

        assertEquals(SearchActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("Jane", app().getUser_2().getFirstName());
        SharedPreferences prefs = login.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
        assertEquals("token-jane", prefs.getString("AUTH_TOKEN", null));
        assertEquals("jane", prefs.getString("USERNAME", null));
        assertNotNull(Images.loadBannerImageFromCache(login));
    }

    @Test
    public void wrongPasswordShowsServerErrorAndStays() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.edit_username, "jane");
        type(login, R.id.edit_password, "wrong");
        click(login, R.id.button_login);

        assertEquals("The user name or password is incorrect", waitForAlert());
        assertFalse(login.isFinishing());
        assertNull(app().getUser_2());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registrationResultOpensSearch() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.button_register);
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());

        shadowOf(login).receiveResult(shadowOf(login).peekNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(SearchActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
