/*
 * Tests where the splash screen goes once the configured splash time has passed. It opens login
 * when no session is saved or when the server no longer knows the saved token. When the token is
 * valid, it opens search after loading the user, the message count and the banner. Time is moved
 * forward by idling Robolectric's main looper for the splashTime resource, and any background
 * loading is awaited with waitForStarted.
 */
package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;
import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.utils.Images;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void withoutSessionOpensLoginAfterSplashTime() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Right after setup nothing has started yet; the hand-off waits for the splash delay.
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.getResources().getInteger(R.integer.splashTime)));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The login intent is started to check that the login form has all its controls.
        LoginActivity login = start(LoginActivity.class, next);
        for (int id : new int[] { R.id.edit_username, R.id.edit_password, R.id.button_login,
                R.id.button_register, R.id.forgot_password, R.id.button_info }) {
            assertNotNull(login.findViewById(id));
        }
    }

    @Test
    public void savedSessionLoadsUserCachesBannerAndOpensSearch() throws Exception {
        saveSession("jane", "token-jane");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.getResources().getInteger(R.integer.splashTime)));

        // Loading the session happens after the delay and may not have finished yet, so the next
        // screen is awaited instead of being read at once.
        Intent next = waitForStarted(splash);
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Springfield Perks", app().getCurrentUser().getProgramName());
        // The test user has two messages, which must already be counted when search opens.
        assertEquals(2, BaseApplication.getMessagesService().getCount());
        assertNotNull(Images.loadBannerImageFromCache(splash));
    }

    @Test
    public void tokenTheServerNoLongerKnowsOpensLogin() throws Exception {
        saveSession("jane", "token-gone");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.getResources().getInteger(R.integer.splashTime)));

        assertEquals(LoginActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
        // A rejected saved token leaves no current user behind.
        assertNull(app().getCurrentUser());
    }
}
