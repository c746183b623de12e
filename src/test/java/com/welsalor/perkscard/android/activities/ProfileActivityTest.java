/*
 * Tests the profile screen: it shows jane's stored data once loaded. Logout clears the session,
 * the banner cache and the current user, closes open screens and starts the login screen.
 * openProfile stores jane's session, starts the screen and waits for its data.
 */
package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;
import com.welsalor.perkscard.android.utils.Images;

import org.junit.Test;

public class ProfileActivityTest extends AppTestCase {

    private static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private ProfileActivity openProfile() throws Exception {
        saveSession("jane", "token-jane");
        ProfileActivity profile = start(ProfileActivity.class, null);
        // The profile loads asynchronously, so a non-empty user name is taken as the sign that the
        // fields are filled.
        waitFor("the profile", () -> text(profile, R.id.username).length() > 0);
        return profile;
    }

    @Test
    public void showsTheUsersData() throws Exception {
        ProfileActivity profile = openProfile();
        assertEquals("jane", text(profile, R.id.username));
        assertEquals("Springfield Perks", text(profile, R.id.program_name));
        assertEquals("Miller", text(profile, R.id.last_name));
        assertEquals("jane@example.com", text(profile, R.id.email));
        assertEquals("217-555-0112", text(profile, R.id.mobile_phone));
        assertEquals("5 Oak St", text(profile, R.id.address_1));
        assertEquals("62701", text(profile, R.id.postal_code));
    }

    @Test
    public void logoutClearsSessionClosesScreensAndOpensLogin() throws Exception {
        ProfileActivity profile = openProfile();
        // A banner is cached first, so its removal by logout can be checked.
        Images.cacheBannerImage(profile, Images.LoadRescaledImageFromWebResource(profile, app().getBannerUrl(app().getCurrentUser())));
        // A second screen is open so the test can check that logout closes it too.
        SearchActivity search = start(SearchActivity.class, null);

        click(profile, R.id.button_logout);
        // idle runs the work the logout posted before the results are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());
        assertTrue(search.isFinishing());
        assertNull(app().getCurrentUser());
        assertFalse(profile.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).contains("AUTH_TOKEN"));
        assertNull(Images.loadBannerImageFromCache(profile));
    }
}
