/*
 * Tests the store screen for one vendor, loaded either by numeric id or by endpoint address. It
 * covers the details shown, the call, web and map buttons, the message and discount views, message
 * deletion, favourites, and the like and tweet buttons. open saves a session, sets the user and
 * starts the screen with one extra; waitForStore then waits for the header to become visible,
 * which marks the vendor as loaded. Message and discount views are found by type among the
 * children of the discount wrapper. Deletions and favourites are checked by reading server state
 * back through the servers field.
 */
package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;
import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.models.Vendor;
import com.welsalor.perkscard.android.widgets.DiscountView;
import com.welsalor.perkscard.android.widgets.MessageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class StoreActivityTest extends AppTestCase {

    private StoreActivity store;

    /**
     * An Integer value is unboxed into an int extra and anything else is cast to String, so the id
     * and the endpoint address reach the screen with different extra types.
     */
    private void open(String extra, Object value) throws Exception {
        saveSession("jane", "token-jane");
        app().setUser(BaseApplication.getUserFacade().getUser("jane"));
        Intent intent = new Intent(app(), StoreActivity.class);
        if (value instanceof Integer) {
            intent.putExtra(extra, (Integer) value);
        } else {
            intent.putExtra(extra, (String) value);
        }
        store = start(StoreActivity.class, intent);
    }

    private void waitForStore() throws Exception {
        waitFor("the store", () -> store.findViewById(R.id.store_header).getVisibility() == View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) store.findViewById(id)).getText().toString();
    }

    /**
     * Keeps the wrapper's order and skips children of other types, such as the description.
     */
    private <T extends View> List<T> children(Class<T> type) {
        LinearLayout wrapper = (LinearLayout) store.findViewById(R.id.discount_wrapper);
        List<T> found = new ArrayList<>();
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            if (type.isInstance(wrapper.getChildAt(i))) {
                found.add(type.cast(wrapper.getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void showsTheVendorByIdWithItsButtonsMessagesAndDiscounts() throws Exception {
        open(StoreActivity.EXTRA_STORE_ID, 101);
        waitForStore();
        // The logo loads separately from the details, so it is awaited on its own.
        waitFor("the logo", () -> ((android.widget.ImageView) store.findViewById(R.id.store_image)).getDrawable() != null);

        assertEquals("Corner Bistro", text(R.id.store_name));
        // Address lines are joined with a newline, then the city, state and postal code with
        // commas.
        assertEquals("12 Main St\nSpringfield, IL, 62701", text(R.id.store_address));
        assertEquals("217-555-BIST", text(R.id.store_phone));
        assertTrue(text(R.id.store_description).startsWith("Fresh food, all day."));

        click(store, R.id.button_call);
        Intent dial = shadowOf(store).getNextStartedActivity();
        // The call button starts a dial intent with a tel: address, and the expected number is in
        // a different form from the text displayed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:217-555-2478", dial.getDataString());

        click(store, R.id.button_web);
        Intent web = shadowOf(store).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://cornerbistro.example/", web.getStringExtra(WebActivity.EXTRA_URL));

        click(store, R.id.button_map);
        Intent map = shadowOf(store).getNextStartedActivity();
        assertEquals(StoreMapActivity.class.getName(), map.getComponent().getClassName());
        // The whole vendor goes to the map screen as a serializable extra.
        assertEquals(101, ((Vendor) map.getSerializableExtra("com.welsalor.perkscard.EXTRA_STORE")).getId());

        assertEquals(1, children(MessageView.class).size());
        assertEquals(2, children(DiscountView.class).size());
        LinearLayout wrapper = (LinearLayout) store.findViewById(R.id.discount_wrapper);
        // Messages and discounts are placed in the wrapper before the description, which stays
        // last.
        assertEquals(R.id.store_description, wrapper.getChildAt(wrapper.getChildCount() - 1).getId());
    }

    @Test
    public void deletingAMessageRemovesItHereAndOnTheServer() throws Exception {
        open(StoreActivity.EXTRA_STORE_ID, 101);
        waitForStore();
        // The badge count is set by hand so that its drop to 1 after the deletion can be seen.
        BaseApplication.getMessagesService().setCount(2);
        children(MessageView.class).get(0).findViewById(R.id.button_delete).performClick();
        // Deletion finishes later than the click, so the test waits until no message view is left.
        waitFor("the deletion", () -> children(MessageView.class).isEmpty());

        assertEquals(1, BaseApplication.getMessagesService().getCount());
        assertEquals("1", ((TextView) store.findViewById(R.id.button_bottom_nav_messages)
                .findViewById(R.id.bottom_nav_button_icon_badge)).getText().toString());
        // The server must also hold one message fewer afterwards.
        assertEquals(1, BaseApplication.getMessagesService().getMessages().size());
    }

    @Test
    public void loadsTheVendorByUrl() throws Exception {
        open(StoreActivity.EXTRA_STORE_URL, "https://mobile.vendor-service.example/v2/vendor.ashx?id=103");
        waitForStore();
        assertEquals("Lakeside Cinema", text(R.id.store_name));
        // Vendor 103 has no phone, website or description, so those buttons and the header are
        // hidden.
        assertEquals(View.GONE, store.findViewById(R.id.button_call).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.button_web).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.description_header).getVisibility());
    }

    @Test
    public void unknownVendorShowsErrorAndCloses() throws Exception {
        open(StoreActivity.EXTRA_STORE_ID, 999);
        // An id the servers do not know shows an alert, and pressing OK closes the screen.
        assertEquals(app().getString(R.string.unable_to_load_vendor), waitForAlert());
        pressOk();
        assertTrue(store.isFinishing());
    }

    @Test
    public void favoriteToggleAddsThenRemoves() throws Exception {
        open(StoreActivity.EXTRA_STORE_ID, 101);
        waitForStore();
        View toggle = store.findViewById(R.id.button_add_to_favorites);
        // The label is the toggle's child view with id 1.
        TextView label = (TextView) toggle.findViewById(1);

        assertEquals(app().getString(R.string.add_to_favorites), label.getText().toString());
        toggle.performClick();
        // After each click the test waits for the label to change, then checks the favourites
        // array on the test server.
        waitFor("added", () -> label.getText().toString().equals(app().getString(R.string.remove_from_favorites)));
        assertTrue(servers.user("jane").getAsJsonArray("favorites").contains(new com.google.gson.JsonPrimitive(101)));

        toggle.performClick();
        waitFor("removed", () -> label.getText().toString().equals(app().getString(R.string.add_to_favorites)));
        assertFalse(servers.user("jane").getAsJsonArray("favorites").contains(new com.google.gson.JsonPrimitive(101)));
    }

    @Test
    public void failedToggleShowsToast() throws Exception {
        open(StoreActivity.EXTRA_STORE_ID, 101);
        waitForStore();
        // The token is swapped only after the store has loaded, so only the favourite request is
        // rejected.
        saveSession("jane", "token-revoked");
        store.findViewById(R.id.button_add_to_favorites).performClick();
        waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        // The toast names the vendor whose favourite change failed.
        assertEquals("Error adding Corner Bistro to favorites.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeResultReloadsAndTweetOpensTweetPage() throws Exception {
        open(StoreActivity.EXTRA_STORE_ID, 101);
        waitForStore();
        // The like button starts the web screen for a result.
        store.likeButtonClicked("https://www.facebook.com/sharer/sharer.php?u=x");
        Intent like = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(WebActivity.class.getName(), like.getComponent().getClassName());
        WebView share = (WebView) ((LinearLayout) children(DiscountView.class).get(0).findViewById(R.id.social_buttons)).getChildAt(0);
        // The share view first loads a marker page, so a reload after the result can be told apart
        // from it.
        share.loadDataWithBaseURL(null, "blank", "text/html", "UTF-8", null);
        // Returning RESULT_OK makes the screen reload the share view with content for this vendor.
        shadowOf(store).receiveResult(like, Activity.RESULT_OK, null);
        assertTrue(shadowOf(share).getLastLoadDataWithBaseURL().data.contains("vendorid=101"));

        store.twitterButtonClicked("https://vendors.example/v?vendorid=101", "Free dessert");
        // Only the text is percent-encoded, with the space as %20; the url parameter is passed as
        // given.
        assertEquals("https://twitter.com/intent/tweet?url=https://vendors.example/v?vendorid=101&text=Free%20dessert",
                shadowOf(store).getNextStartedActivity().getStringExtra(WebActivity.EXTRA_URL));
    }
}
