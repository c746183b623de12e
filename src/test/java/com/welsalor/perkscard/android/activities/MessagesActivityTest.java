/*
 * Tests the messages screen against jane's two messages on the stub server. It checks the listing
 * and badge, opening a message's store by click or context menu, and deleting through the context
 * menu. The second test checks that two deletions started back to back each remove their own
 * message.
 */
package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;
import com.welsalor.perkscard.android.BaseApplication;

import org.junit.Test;

public class MessagesActivityTest extends AppTestCase {

    @Test
    public void listsReadsAndDeletesMessages() throws Exception {
        saveSession("jane", "token-jane");
        MessagesActivity messages = start(MessagesActivity.class, null);
        ListView list = (ListView) messages.findViewById(R.id.list_messages);
        TextView badge = (TextView) messages.findViewById(R.id.button_bottom_nav_messages).findViewById(R.id.bottom_nav_button_icon_badge);
        // The adapter is filled asynchronously, so the test waits for both rows.
        waitFor("the messages", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("2", badge.getText().toString());
        // Each row is built through the adapter. Its popular and hot-deal icons must both be GONE.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(View.GONE, row.findViewById(R.id.icon_popular).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.icon_hot_deal).getVisibility());
        }

        // Row 1 must open store 102, and context item 0 on row 0 must open store 101, so each row
        // maps to its own store.
        shadowOf(list).performItemClick(1);
        assertEquals(102, shadowOf(messages).getNextStartedActivity().getIntExtra(StoreActivity.EXTRA_STORE_ID, 0));
        messages.onContextItemSelected(FavoritesActivityTest.menuItem(0, 0));
        assertEquals(101, shadowOf(messages).getNextStartedActivity().getIntExtra(StoreActivity.EXTRA_STORE_ID, 0));

        // Deleting row 0 must leave one row and drop the badge and the service count to 1. The
        // remaining subject "Author visit" shows which message was removed.
        messages.onContextItemSelected(FavoritesActivityTest.menuItem(1, 0));
        waitFor("the deletion", () -> list.getAdapter().getCount() == 1);
        assertEquals("1", badge.getText().toString());
        assertEquals(1, BaseApplication.getMessagesService().getCount());
        assertEquals("Author visit", BaseApplication.getMessagesService().getMessages().get(0).getSubject());
    }

    @Test
    public void deletesThatOverlapEachRemoveTheirOwnRow() throws Exception {
        saveSession("jane", "token-jane");
        MessagesActivity messages = start(MessagesActivity.class, null);
        ListView list = (ListView) messages.findViewById(R.id.list_messages);
        waitFor("the messages", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The second delete is issued before the first has finished, with positions 0 and 1 taken
        // from the two-row list. Both rows must go, so each delete has to remove the message it
        // was issued for, not whatever row sits at that position when it completes.
        messages.onContextItemSelected(FavoritesActivityTest.menuItem(1, 0));
        messages.onContextItemSelected(FavoritesActivityTest.menuItem(1, 1));
        waitFor("both deletions", () -> list.getAdapter().getCount() == 0);
        assertEquals(0, BaseApplication.getMessagesService().getMessages().size());
    }
}
