/*
 * Tests the favorites screen: it lists jane's one favorite from the stub server, and the context
 * menu opens that store or removes it on the server. menuItem builds the menu items that
 * MessagesActivityTest also uses.
 */
package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;
import com.welsalor.perkscard.android.models.Vendor;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class FavoritesActivityTest extends AppTestCase {

    /** A context menu item for a row, as the list hands it to the screen. */
    static RoboMenuItem menuItem(int id, int position) {
        // getMenuInfo is overridden because the screen reads the row position from
        // AdapterContextMenuInfo. The view is null, and the id equals the position.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    @Test
    public void listsFavoritesViewsAndRemovesThem() throws Exception {
        saveSession("jane", "token-jane");
        FavoritesActivity favorites = start(FavoritesActivity.class, null);
        ListView list = (ListView) favorites.findViewById(R.id.list_search_results);
        // The adapter is filled asynchronously, so the test waits until it holds one row.
        waitFor("the favorites", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Page Turner Books", ((Vendor) list.getAdapter().getItem(0)).getName());

        // Menu item id 0 opens the row's store. 102 is the store id expected for Page Turner
        // Books.
        favorites.onContextItemSelected(menuItem(0, 0));
        assertEquals(102, shadowOf(favorites).getNextStartedActivity().getIntExtra(StoreActivity.EXTRA_STORE_ID, 0));

        // Menu item id 1 removes the favorite. Both the list and the stub server's favorites array
        // for jane must end up empty.
        favorites.onContextItemSelected(menuItem(1, 0));
        waitFor("the removal", () -> list.getAdapter().getCount() == 0);
        assertTrue(servers.user("jane").getAsJsonArray("favorites").isEmpty());
    }
}
