/*
 * Checks how QRCodePlatformFacade posts scanned codes. The mode held in the QRCodePlatformSettings
 * singleton picks the server, and an optional Location adds latitude and longitude to the posted
 * JSON. A failed HTTPS post yields null unless the settings trust all certificates, and a result's
 * type comes only from an exact upper-case content type. Because the settings are a shared
 * singleton, the @After method resets mode and trust after every test so that neither carries into
 * the next.
 */
package com.zenmeno.qrcodeplatform.facades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.welsalor.perkscard.android.AppTestCase;
import com.zenmeno.qrcodeplatform.QRCodePlatformSettings;
import com.zenmeno.qrcodeplatform.Type;
import com.zenmeno.qrcodeplatform.mappers.QRCodePlatformResultMapper;
import com.zenmeno.qrcodeplatform.models.QRCodePlatformResult;

import org.junit.After;
import org.junit.Test;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class QRCodePlatformFacadeTest extends AppTestCase {

    private static final String CODE = "https://vendors.example/en/Members/Pages/FacebookVendorLanding.aspx?vendorid=101";

    @After
    public void backToProduction() {
        QRCodePlatformSettings.getInstance().setMode(QRCodePlatformSettings.Mode.Production);
        QRCodePlatformSettings.getInstance().trustAllCertificates(false);
    }

    @Test
    public void postsToProductionAndMapsTheAnswer() {
        // The symbology passed in, QR_CODE, is echoed back in the mapped result.
        QRCodePlatformResult result = new QRCodePlatformFacade().processQRCode(CODE, "QR_CODE", "URI");
        assertEquals(Type.JSON, result.getType());
        assertEquals("vendor", result.getDescriptor());
        assertEquals("https://mobile.vendor-service.example/vendor.ashx?id=101", result.getEndPoint());
        assertEquals("QR_CODE", result.getSymbology());
        // lastScan starts with the host that received the post followed by a space, so its prefix
        // shows which server was used; with no Location, the body holds no latitude.
        assertTrue(servers.lastScan().startsWith("prod.service.example "));
        assertFalse(servers.lastScan().contains("latitude"));
    }

    @Test
    public void testModeAndLocationReachTheRequest() {
        QRCodePlatformSettings.getInstance().setMode(QRCodePlatformSettings.Mode.Test);
        Location here = new Location("gps");
        here.setLatitude(39.8);
        here.setLongitude(-89.64);
        new QRCodePlatformFacade().processQRCode(CODE, "QR_CODE", "URI", here);
        assertTrue(servers.lastScan().startsWith("test.service.example "));
        // The coordinates appear as JSON numbers, not quoted strings, with the decimals as they
        // were set.
        assertTrue(servers.lastScan().contains("\"latitude\":39.8"));
        assertTrue(servers.lastScan().contains("\"longitude\":-89.64"));
    }

    @Test
    public void failedPostGivesNullUnlessEveryCertificateIsTrusted() throws Exception {
        // The default socket factory is process-wide, so it is saved here and restored in finally.
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        // A TrustManagerFactory built on an empty keystore trusts no certificate, so every
        // handshake made through the default factory fails.
        TrustManagerFactory nothing = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        java.security.KeyStore empty = java.security.KeyStore.getInstance("PKCS12");
        empty.load(null, null);
        nothing.init(empty);
        SSLContext distrustful = SSLContext.getInstance("TLS");
        distrustful.init(null, nothing.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(distrustful.getSocketFactory());
        try {
            // The facade absorbs the failure and returns null instead of throwing.
            assertNull(new QRCodePlatformFacade().processQRCode(CODE, "QR_CODE", "URI"));
            // With trustAllCertificates(true), the same post succeeds despite the distrustful
            // default factory, so this setting takes precedence for these posts.
            QRCodePlatformSettings.getInstance().trustAllCertificates(true);
            assertEquals(Type.JSON, new QRCodePlatformFacade().processQRCode(CODE, "QR_CODE", "URI").getType());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
        }
    }

    @Test
    public void resultTypeComesFromTheExactContentType() {
        // The first constructor argument is the content type; only exact upper-case names map to a
        // Type, so json in lower case gives NONE.
        assertEquals(Type.HTML, new QRCodePlatformResult("HTML", "", "", "", "", "").getType());
        assertEquals(Type.XML, new QRCodePlatformResult("XML", "", "", "", "", "").getType());
        assertEquals(Type.NONE, new QRCodePlatformResult("json", "", "", "", "", "").getType());
        // A mapped body without any content type also gives NONE.
        assertEquals(Type.NONE, new QRCodePlatformResultMapper().Map("{\"endpoint\": \"\"}").getType());
    }
}
