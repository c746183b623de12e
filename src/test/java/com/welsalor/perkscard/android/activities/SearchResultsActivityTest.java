/*
 * Exercises the search results screen against the test servers. Each test starts the screen with
 * chosen search terms and a session token, waits for the header to show the terms and the result
 * count, then checks rows, filter buttons, the category dialog, the fifty-result cap and the
 * handling of a token the server rejects. Rows are read only after waitForHeader lays out the
 * list, because ListView creates its row views during layout. The servers field is used to add
 * vendors before a search starts.
 */
package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;
import com.welsalor.perkscard.android.models.VendorSearchTerms;
import com.welsalor.perkscard.android.models.VendorSearchTerms.ParameterKey;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SearchResultsActivityTest extends AppTestCase {

    private SearchResultsActivity results;

    /**
     * A LATITUDE key always means the fixed coordinates 39.8, -89.64, and the value is ignored;
     * any other key adds one term with the given value. The token chosen decides whether the
     * server accepts the search.
     */
    private void search(String token, ParameterKey key, String value) throws Exception {
        saveSession("jane", token);
        VendorSearchTerms terms = new VendorSearchTerms();
        if (key == ParameterKey.LATITUDE) {
            terms.addSearchTerm(ParameterKey.LATITUDE, "39.8");
            terms.addSearchTerm(ParameterKey.LONGITUDE, "-89.64");
        } else {
            terms.addSearchTerm(key, value);
        }
        Intent intent = new Intent(app(), SearchResultsActivity.class);
        intent.putExtra(VendorSearchTerms.EXTRA_SEARCH_TERMS, terms);
        results = start(SearchResultsActivity.class, intent);
    }

    private ListView list() {
        return (ListView) results.findViewById(R.id.list_search_results);
    }

    private String header() {
        // Terms and count come from two views joined by a space, such as "Showing Hot Deals near
        // Springfield, IL" and "(1 Results)".
        return ((TextView) results.findViewById(R.id.search_terms)).getText() + " "
                + ((TextView) results.findViewById(R.id.search_result_count)).getText();
    }

    private void waitForHeader(String expected) throws Exception {
        waitFor(expected, () -> header().equals(expected));
        // Measuring and laying out the list in a 480 by 2000 area makes the rows exist as
        // children, so getChildAt indexes become positions from the top.
        list().measure(0, 0);
        list().layout(0, 0, 480, 2000);
    }

    private String row(int position, int id) {
        // Reads one text view inside a row that has already been laid out.
        return ((TextView) list().getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsVendorsNearMeNearestFirst() throws Exception {
        search("token-jane", ParameterKey.LATITUDE, null);
        // A near-me search shows "near me" in the header and orders results by distance.
        waitForHeader("Showing All Categories near me (3 Results)");
        assertEquals("Corner Bistro", row(0, R.id.search_result_name));
        assertEquals("12 Main St, Springfield, IL 62701", row(0, R.id.search_result_address));
        assertEquals("Page Turner Books", row(1, R.id.search_result_name));
        // The first vendor is both a hot deal and popular and the second is neither, so the icons
        // show or hide to match.
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.icon_hot_deal).getVisibility());
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.icon_popular).getVisibility());
        assertEquals(View.GONE, list().getChildAt(1).findViewById(R.id.icon_hot_deal).getVisibility());
        assertEquals(View.GONE, list().getChildAt(1).findViewById(R.id.icon_popular).getVisibility());

        // Clicking the second row opens the store by its numeric id.
        shadowOf(list()).performItemClick(1);
        Intent store = shadowOf(results).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(102, store.getIntExtra(StoreActivity.EXTRA_STORE_ID, 0));
    }

    @Test
    public void filterButtonsSearchAgainWithChangedTerms() throws Exception {
        search("token-jane", ParameterKey.ADDRESS, "Springfield, IL");
        waitForHeader("Showing All Categories near Springfield, IL (3 Results)");

        // Each filter button searches again, so the header is awaited after every click.
        click(results, R.id.button_hot_deals);
        waitForHeader("Showing Hot Deals near Springfield, IL (1 Results)");
        click(results, R.id.button_most_popular);
        waitForHeader("Showing Most Popular near Springfield, IL (1 Results)");
        // Only the last pressed filter button is marked as selected.
        assertTrue(results.findViewById(R.id.button_most_popular).isSelected());
        assertFalse(results.findViewById(R.id.button_hot_deals).isSelected());
        click(results, R.id.button_all);
        waitForHeader("Showing All Categories near Springfield, IL (3 Results)");

        click(results, R.id.button_change_category);
        AlertDialog categories = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the category dialog is Shopping here, which only the book store matches.
        shadowOf(categories.getListView()).performItemClick(2);
        waitForHeader("Showing Shopping near Springfield, IL (1 Results)");
        assertEquals("Page Turner Books", row(0, R.id.search_result_name));
    }

    @Test
    public void keywordThatIsNoCategoryIsShownAsItIs() throws Exception {
        // A keyword that is not a category appears in the header unchanged, and the test servers
        // match nothing for it.
        search("token-jane", ParameterKey.KEYWORDS, "books");
        waitForHeader("Showing books (0 Results)");
    }

    @Test
    public void countIsCappedAtFifty() throws Exception {
        // Sixty more vendors in the same city push the matches over the cap, and both the header
        // count and the adapter stop at 50.
        for (int i = 0; i < 60; i++) {
            servers.addVendor("Stall " + i, "Springfield", "IL");
        }
        search("token-jane", ParameterKey.ADDRESS, "Springfield");
        waitForHeader("Showing All Categories near Springfield (50 Results)");
        assertEquals(50, list().getAdapter().getCount());
    }

    @Test
    public void rejectedTokenShowsExpiredSessionAndLogsOut() throws Exception {
        // The test servers reject this token.
        search("token-revoked", ParameterKey.LATITUDE, null);
        assertEquals(app().getString(R.string.expired_session), waitForAlert());
        pressOk();
        // After OK the screen sends the user to login, and the saved token is removed from the app
        // preferences.
        assertEquals(LoginActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
        assertFalse(results.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).contains("AUTH_TOKEN"));
    }
}
