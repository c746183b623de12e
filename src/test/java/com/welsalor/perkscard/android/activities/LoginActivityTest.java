/*
 * Tests the login screen. A right password stores the session, caches the banner and opens search.
 * A wrong one shows the server's error and stays. A successful registration result also opens
 * search. One test logs out and logs in as another user to check the message badge follows the new
 * user. logIn submits credentials and returns the intent the screen starts.
 */
package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;
import com.welsalor.perkscard.android.utils.Images;

import org.junit.Test;

public class LoginActivityTest extends AppTestCase {

    /** Logs in and waits until the login screen has handed over and closed. */
    private static Intent logIn(LoginActivity login, String username, String password) throws Exception {
        type(login, R.id.edit_username, username);
        type(login, R.id.edit_password, password);
        click(login, R.id.button_login);
        // waitForStarted returns the intent that the successful login started.
        Intent next = waitForStarted(login);
        // The test then waits for the login screen to finish, so the session values read by the
        // caller are already stored.
        waitFor("the login screen to close", login::isFinishing);
        return next;
    }

    private static String badge(SearchActivity search) {
        TextView badge = (TextView) search.findViewById(R.id.button_bottom_nav_messages).findViewById(R.id.bottom_nav_button_icon_badge);
        // A hidden badge reads as "", so a test can compare a count and "no badge" as plain
        // strings.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void rightPasswordStoresSessionAndOpensSearch() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        assertEquals(SearchActivity.class.getName(), logIn(login, "jane", "secret1").getComponent().getClassName());
        assertEquals("Jane", app().getCurrentUser().getFirstName());
        SharedPreferences prefs = login.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
        assertEquals("token-jane", prefs.getString("AUTH_TOKEN", null));
        assertEquals("jane", prefs.getString("USERNAME", null));
        // A successful login must also leave the banner image in the cache.
        assertNotNull(Images.loadBannerImageFromCache(login));
    }

    @Test
    public void afterALogoutTheBadgeShowsTheNextUsersMessageCount() throws Exception {
        // jane has 2 messages. After logging out, omar must see 1, which shows the badge count is
        // not carried over from the previous user.
        SearchActivity search = start(SearchActivity.class, logIn(start(LoginActivity.class, null), "jane", "secret1"));
        assertEquals("2", badge(search));
        click(search, R.id.button_bottom_nav_profile);
        ProfileActivity profile = start(ProfileActivity.class, shadowOf(search).getNextStartedActivity());
        click(profile, R.id.button_logout);
        // idle runs the work the logout posted to the main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        LoginActivity login = start(LoginActivity.class, shadowOf(profile).getNextStartedActivity());
        assertEquals("1", badge(start(SearchActivity.class, logIn(login, "omar", "secret2"))));
    }

    @Test
    public void wrongPasswordShowsServerErrorAndStays() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.edit_username, "jane");
        type(login, R.id.edit_password, "wrong");
        click(login, R.id.button_login);

        // The alert text comes from the stub server. The screen must stay open, with no current
        // user and no activity started.
        assertEquals("The user name or password is incorrect", waitForAlert());
        assertFalse(login.isFinishing());
        assertNull(app().getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registrationResultOpensSearch() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.button_register);
        // Register is started for a result. receiveResult then delivers RESULT_OK for that intent,
        // and the login screen must respond by opening search and finishing.
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());

        shadowOf(login).receiveResult(shadowOf(login).peekNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(SearchActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
