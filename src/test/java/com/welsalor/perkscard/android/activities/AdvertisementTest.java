/*
 * Checks that the search, favorites and messages screens each show the same advertisement: a fixed
 * background colour, an image, and a click that opens the ad's link as a VIEW intent.
 */
package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;
import com.welsalor.perkscard.android.BaseApplication;

import org.junit.Test;

public class AdvertisementTest extends AppTestCase {

    /**
     * Shared check for one screen that has already started. Clicking the ad must start a VIEW
     * intent whose data is the offer link.
     */
    private static void assertAdShows(Activity screen) {
        assertEquals(Color.parseColor("#FFF3E0"), ((ColorDrawable) screen.findViewById(R.id.ad).getBackground()).getColor());
        assertNotNull(((ImageView) screen.findViewById(R.id.ad_image)).getDrawable());
        click(screen, R.id.ad);
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://cornerbistro.example/offers", link.getDataString());
    }

    @Test
    public void searchFavoritesAndMessagesShowTheAdAndOpenItsLink() throws Exception {
        // The session and current user are set before any screen starts, so all three screens run
        // as jane.
        saveSession("jane", "token-jane");
        app().setUser(BaseApplication.getUserFacade().getUser("jane"));
        assertAdShows(start(SearchActivity.class, null));
        assertAdShows(start(FavoritesActivity.class, null));
        assertAdShows(start(MessagesActivity.class, null));
    }
}
