/*
 * Checks that DialogActivity shows the text passed in EXTRA_MESSAGE as its alert and finishes once
 * OK is pressed.
 */
package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welsalor.perkscard.android.AppTestCase;

import org.junit.Test;

public class DialogActivityTest extends AppTestCase {

    @Test
    public void showsTheMessageAndOkCloses() throws Exception {
        Intent intent = new Intent(app(), DialogActivity.class);
        intent.putExtra(DialogActivity.EXTRA_MESSAGE, "Something went wrong");
        DialogActivity dialog = start(DialogActivity.class, intent);
        assertEquals("Something went wrong", waitForAlert());
        pressOk();
        assertTrue(dialog.isFinishing());
    }
}
