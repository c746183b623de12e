/*
 * Exercises Http's request helpers against the user endpoint and a vendor endpoint. An
 * unauthorized answer is raised as GeneralSecurityException carrying the response body, other
 * failing statuses as HttpResponseException with the status code, and the token is sent as Basic
 * credentials. The last test removes a certificate from the app keystore to show that HTTPS then
 * fails.
 */
package com.welsalor.perkscard.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welsalor.perkscard.android.AppTestCase;

import org.apache.http.client.HttpResponseException;
import org.junit.Test;

import java.security.GeneralSecurityException;

public class HttpTest extends AppTestCase {

    private static final String USER_URL = "https://mobile.loyaltyhub.example/V2/user.ashx";

    @Test
    public void unauthorizedBecomesGeneralSecurityExceptionWithTheBody() throws Exception {
        try {
            Http.makeHttpGetRequest(USER_URL, "token-unknown");
            fail();
        } catch (GeneralSecurityException e) {
            assertEquals("{\"error\":\"Your session has expired\"}", e.getMessage());
        }
        try {
            Http.makeHttpJsonPostRequest(USER_URL, "{}", "token-unknown");
            fail();
        } catch (GeneralSecurityException e) {
            assertTrue(e.getMessage().contains("expired"));
        }
    }

    @Test
    public void otherFailingStatusBecomesHttpResponseException() throws Exception {
        try {
            Http.makeHttpGetRequest("https://mobile.vendor-service.example/V2/vendor.ashx?id=999", "token-jane");
            fail();
        } catch (HttpResponseException e) {
            assertEquals(404, e.getStatusCode());
        }
    }

    @Test
    public void tokenIsSentAsBasicUserAfterTheChallenge() throws Exception {
        // The body returned for token-omar names omar, which shows that the token sent after the
        // challenge is what selects the user.
        assertTrue(Http.makeHttpGetRequest(USER_URL, "token-omar").contains("\"username\":\"omar\""));
    }

    @Test(expected = javax.net.ssl.SSLException.class)
    public void httpsTrustsOnlyTheAppsKeystore() throws Exception {
        Http.initKeyStore(app());
        // Deletes the first alias from the shared keystore; with that certificate gone, the HTTPS
        // handshake fails with SSLException.
        Http.getKeyStoreInstance().deleteEntry(Http.getKeyStoreInstance().aliases().nextElement());
        try {
            Http.makeHttpGetRequest(USER_URL, "token-jane");
        } finally {
            // The keystore is static state inside Http, so it is reloaded even when the request
            // throws; otherwise later tests would run with the entry missing.
            Http.initKeyStore(app());
        }
    }
}
