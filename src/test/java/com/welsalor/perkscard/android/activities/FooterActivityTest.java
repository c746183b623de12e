/*
 * Tests the bottom navigation bar shared by the screens: each of its five buttons starts its own
 * screen and closes the current one, and the messages button's badge shows the messages service's
 * count and hides at zero.
 */
package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;
import com.welsalor.perkscard.android.BaseApplication;

import org.junit.Test;

public class FooterActivityTest extends AppTestCase {

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        saveSession("jane", "token-jane");
        app().setUser(BaseApplication.getUserFacade().getUser("jane"));
        ProfileActivity screen = start(ProfileActivity.class, null);
        // The two arrays are parallel: clicking buttons[i] must start screens[i].
        int[] buttons = { R.id.button_bottom_nav_scan, R.id.button_bottom_nav_favorites,
                R.id.button_bottom_nav_messages, R.id.button_bottom_nav_profile, R.id.button_bottom_nav_search };
        Class<?>[] screens = { ScannerActivity.class, FavoritesActivity.class, MessagesActivity.class,
                ProfileActivity.class, SearchActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            click(screen, buttons[i]);
            // getNextStartedActivity removes the intent it returns, so each round checks only the
            // intent from its own click.
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        // Even the profile button on the profile screen starts a new ProfileActivity, so the
        // screen must be finishing after the clicks.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void badgeShowsTheMessageCountAndHidesAtZero() {
        // The count is set before the screen starts, so the badge must already read 3 once the
        // screen is created.
        BaseApplication.getMessagesService().setCount(3);
        FavoritesActivity screen = start(FavoritesActivity.class, null);
        TextView badge = (TextView) screen.findViewById(R.id.button_bottom_nav_messages).findViewById(R.id.bottom_nav_button_icon_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        // A count of zero must leave the badge INVISIBLE, not GONE.
        screen.setBadgeCount(0);
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }
}
