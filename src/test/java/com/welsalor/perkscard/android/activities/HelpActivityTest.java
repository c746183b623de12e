/*
 * Tests the help screen, which shows HTML through a WebView. After the page is shown, back either
 * starts the calling screen again or just closes, depending on the DO_NOT_RESTART_CALLING_ACTIVITY
 * extra.
 */
package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;

import org.junit.Test;

public class HelpActivityTest extends AppTestCase {

    /**
     * Reads the HTML last passed to loadDataWithBaseURL on the screen's WebView.
     */
    private static String page(HelpActivity help) {
        return shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void infoButtonOpensHelpAndBackReturnsToTheCaller() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.button_info);
        // HelpActivity is started with the intent the info button produced, so it gets the extras
        // that the login screen set.
        HelpActivity help = start(HelpActivity.class, shadowOf(login).getNextStartedActivity());

        String page = page(help);
        // The indexOf comparisons require the title, the register steps and the help line to
        // appear in that order on the page.
        assertTrue(page.indexOf("PerksCard Help") < page.indexOf("Tap Register"));
        assertTrue(page.indexOf("Tap Register") < page.indexOf("help line"));

        click(help, R.id.button_back);
        assertTrue(help.isFinishing());
        // Without the do-not-restart extra, back must start the calling class named by the login
        // screen again.
        assertEquals(LoginActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnlyClosesWhenTheCallerAskedNotToBeRestarted() {
        Intent intent = new Intent(app(), HelpActivity.class);
        intent.putExtra(HelpActivity.BACK_ACTIVITY_CLASSNAME, StoreActivity.class.getName());
        intent.putExtra(HelpActivity.HELP_ON_ACTIVITY, "StoreActivity");
        // With the flag true, back must only finish the help screen and start nothing.
        intent.putExtra(HelpActivity.DO_NOT_RESTART_CALLING_ACTIVITY, true);
        HelpActivity help = start(HelpActivity.class, intent);
        assertTrue(page(help).contains("add it to your favorites"));

        click(help, R.id.button_back);
        assertTrue(help.isFinishing());
        assertNull(shadowOf(help).getNextStartedActivity());
    }
}
