/*
 * Checks the JSON mappers on bad or partial bodies. Most return null for text that is not JSON,
 * while the vendor search mapper returns an empty wrapper. A server error body becomes the user's
 * error, message lists stop at the first incomplete entry, and the advertisement mapper throws on
 * null.
 */
package com.welsalor.perkscard.android.mappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welsalor.perkscard.android.AppTestCase;

import org.junit.Test;

public class MappersTest extends AppTestCase {

    private static final String NOT_JSON = "<html>Service unavailable</html>";

    @Test
    public void bodiesThatAreNoJsonGiveNoResult() {
        assertNull(new UserResultMapper().Map(NOT_JSON));
        assertNull(new MessageResultMapper().Map(NOT_JSON));
        assertNull(new VendorWrapperResultMapper().Map(NOT_JSON));
        assertNull(new VendorMessagesResultMapper().Map(NOT_JSON));
        assertNull(new AdvertisementResultMapper().Map(NOT_JSON));
        // Unlike the others, this mapper returns a non-null wrapper whose result count is 0
        // instead of null.
        assertEquals(0, new VendorSearchResultMapper().Map(NOT_JSON).getResultCount());
    }

    @Test
    public void serverErrorBodyBecomesUserError() {
        assertEquals("nope", new UserResultMapper().Map("{\"error\":\"nope\"}").getError());
    }

    @Test
    public void messagesStopAtTheFirstIncompleteOne() {
        String full = "{\"VendorId\":1,\"VendorName\":\"A\",\"MessageId\":7,\"Subject\":\"S\",\"MessageText\":\"T\"}";
        // Of three messages, the second lacks MessageId, Subject and text; only the first is kept,
        // and the third, though complete, is dropped because it comes after the gap.
        assertEquals(1, new VendorMessagesResultMapper().Map("{\"Messages\":[" + full + ",{\"VendorId\":1}," + full + "]}").size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void advertisementMapperRejectsNull() {
        new AdvertisementResultMapper().Map(null);
    }
}
