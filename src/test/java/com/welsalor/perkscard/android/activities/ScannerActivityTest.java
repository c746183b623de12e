/*
 * Drives the scanner screen end to end. Each test saves a session, starts the activity and creates
 * the scan view's preview surface, then hands the camera a built preview frame holding a rendered
 * barcode and checks which screen the decoded code opens. Frames reach the decoder through the
 * Robolectric camera shadow's preview callback, using the camera read from the camera manager's
 * private field, so openScanner must run before showCode. Phone turns are made by calling the
 * application's private orientation listener, so turning before opening and turning during a scan
 * are tested separately. One test calls platformSuccess directly to check how the store address is
 * rebuilt.
 */
package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;
import com.welsalor.perkscard.android.BaseApplication;
import com.zenmeno.qrcodeplatform.models.QRCodePlatformResult;
import com.zenmeno.qrcodeplatform.widgets.ScanView;
import com.zenmeno.qrcodeplatform.widgets.ScanViewTest;

import org.junit.Test;

import java.lang.reflect.Field;

public class ScannerActivityTest extends AppTestCase {

    /**
     * Set by openScanner; each call replaces it with a newly started activity.
     */
    private ScannerActivity scanner;

    private ScanView scanView() {
        return (ScanView) scanner.findViewById(R.id.scan_view);
    }

    /** Opens the scanner and creates the preview surface, which starts the camera and decoding. */
    private void openScanner() throws Exception {
        saveSession("jane", "token-jane");
        scanner = start(ScannerActivity.class, null);
        // No real window creates the surface in a test, so the view's own surface is passed back
        // to its surfaceCreated callback by hand.
        scanView().surfaceCreated(ScanViewTest.surface(scanView()).getHolder());
    }

    /**
     * A preview frame in which the camera sees a code of the format holding the text. Held upright,
     * the phone's landscape camera sees the code turned a quarter clockwise.
     */
    static void showCode(String text, BarcodeFormat format, boolean upright) throws Exception {
        CameraManager manager = CameraManager.get();
        int width = manager.getPreviewWidth();
        int height = manager.getPreviewHeight();
        // The code fills three quarters of the shorter preview side; for a 480 by 320 preview it
        // is 240 pixels square, placed at left 120 and top 40.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code = new MultiFormatWriter().encode(text, format, side, side);
        // A quarter turn swaps the code's width and height in the frame, so the centring below
        // uses the swapped sizes.
        int codeWidth = upright ? code.getHeight() : code.getWidth();
        int codeHeight = upright ? code.getWidth() : code.getHeight();
        // The frame holds width times height luminance bytes plus half as many chroma bytes, the
        // YUV 4:2:0 size of a camera preview; for 480 by 320 that is 230400 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Every byte starts at 255, so the luminance plane is white and only the dark modules are
        // written below.
        java.util.Arrays.fill(frame, (byte) 255);
        int left = (width - codeWidth) / 2;
        int top = (height - codeHeight) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // When upright, code pixel (x, y) lands at frame row top + x and column left +
                    // codeWidth - 1 - y, which is a quarter turn clockwise; with a 240-pixel code
                    // the top-left module (0, 0) ends at row top, column left + 239, the top-right
                    // corner. Otherwise the code is copied unturned. Only the luminance plane is
                    // written.
                    frame[upright ? (top + x) * width + left + codeWidth - 1 - y : (top + y) * width + left + x] = 0;
                }
            }
        }
        // The camera is private in CameraManager, so it is read by reflection; it holds a camera
        // only after openScanner has opened it.
        Field cameraField = CameraManager.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        // Robolectric's camera shadow passes the frame to the registered preview callback as if
        // the camera had produced it.
        shadowOf((Camera) cameraField.get(manager)).invokePreviewCallback(frame);
    }

    /** Turns the phone as the app's orientation listener reports it. */
    private static void turn(int degrees) throws Exception {
        // The listener is a private field of the application, so it is read by reflection and
        // called directly with the angle.
        Field field = BaseApplication.class.getDeclaredField("orientationEventListener");
        field.setAccessible(true);
        ((OrientationEventListener) field.get(app())).onOrientationChanged(degrees);
    }

    /**
     * Scanned vendor codes and the direct platform result must both open the store screen on the
     * versioned endpoint for vendor 102.
     */
    private static void assertOpensStore102(Intent next) {
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://mobile.vendor-service.example/v2/vendor.ashx?id=102", next.getStringExtra(StoreActivity.EXTRA_STORE_URL));
    }

    /**
     * Codes scanned here are unturned QR codes, which matches a phone held in the default
     * orientation.
     */
    private Intent scan(String text) throws Exception {
        openScanner();
        showCode(text, BarcodeFormat.QR_CODE, false);
        return waitForStarted(scanner);
    }

    @Test
    public void vendorCodeOpensTheStore() throws Exception {
        // A vendor landing page address carries the vendor id in its query, and the scanner must
        // turn it into the store endpoint for that id.
        Intent next = scan("https://vendors.example/en/Members/Pages/FacebookVendorLanding.aspx?vendorid=102");
        assertOpensStore102(next);
        // The scanner finishes itself after handing off to the store.
        waitFor("the scanner to close", scanner::isFinishing);

        // The intent is started for real to check that the store endpoint loads the vendor the
        // code named.
        StoreActivity store = start(StoreActivity.class, next);
        waitFor("the store", () -> ((TextView) store.findViewById(R.id.store_name)).getText().length() > 0);
        assertEquals("Page Turner Books", ((TextView) store.findViewById(R.id.store_name)).getText().toString());
    }

    @Test
    public void openedUprightAnUprightCodeOpensTheStore() throws Exception {
        // Turning before opening checks that the scanner uses the orientation already reported
        // when it starts.
        turn(180);
        openScanner();
        showCode("https://vendors.example/?vendorid=102", BarcodeFormat.CODE_128, true);
        assertOpensStore102(waitForStarted(scanner));
    }

    @Test
    public void turnedUprightDuringTheScanAnUprightCodeOpensTheStore() throws Exception {
        openScanner();
        // Turning while the preview runs checks that the change applies to frames decoded from
        // then on.
        turn(180);
        showCode("https://vendors.example/?vendorid=102", BarcodeFormat.CODE_128, true);
        assertOpensStore102(waitForStarted(scanner));
    }

    @Test
    public void vendorEndpointKeepsItsPortQueryAndFragment() throws Exception {
        openScanner();
        // Only the first two fields matter here: the endpoint's port and fragment must survive
        // while /v2 is inserted before the file name.
        scanner.platformSuccess(new QRCodePlatformResult("JSON", "https://mobile.vendor-service.example:443/vendor.ashx#top", "vendor", "", "", ""), null, null);
        assertEquals("https://mobile.vendor-service.example:443/v2/vendor.ashx#top",
                shadowOf(scanner).getNextStartedActivity().getStringExtra(StoreActivity.EXTRA_STORE_URL));
        // The query carrying the vendor id must survive the rewrite too.
        scanner.platformSuccess(new QRCodePlatformResult("JSON", "https://mobile.vendor-service.example/vendor.ashx?id=102", "vendor", "", "", ""), null, null);
        assertOpensStore102(shadowOf(scanner).getNextStartedActivity());
    }

    @Test
    public void webCodeOpensTheWebPage() throws Exception {
        Intent next = scan("http://pageturner.example/sale");
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://pageturner.example/sale", next.getStringExtra(WebActivity.EXTRA_URL));
    }

    @Test
    public void textCodeIsNotSupported() throws Exception {
        Intent next = scan("Just some words");
        assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("This code type is not supported", next.getStringExtra(DialogActivity.EXTRA_MESSAGE));
        // After a real-time pause and a drained main looper, nothing else may have been started,
        // so the dialog is the only outcome.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(scanner).getNextStartedActivity());
    }

    @Test
    public void unknownPlatformAnswerShowsUnableToProcess() throws Exception {
        // An address whose scheme the app does not handle gives a platform answer the scanner does
        // not recognise.
        Intent next = scan("ftp://files.example/menu.pdf");
        assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app().getString(R.string.unable_to_process), next.getStringExtra(DialogActivity.EXTRA_MESSAGE));
    }

    @Test
    public void cancelAndBackEndTheScan() throws Exception {
        // Each way out is checked on a newly opened scanner, because the previous one has already
        // finished.
        openScanner();
        click(scanner, R.id.btn_cancel);
        assertTrue(scanner.isFinishing());

        openScanner();
        // The rotated layout has its own cancel button, which must also end the scan.
        click(scanner, R.id.btn_cancel_rotated);
        assertTrue(scanner.isFinishing());

        openScanner();
        // The back key is delivered to the scan view itself, not to the activity.
        scanView().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void orientationChangeSwapsTheLayouts() throws Exception {
        openScanner();
        turn(180);
        // At 180 degrees the rotated layout replaces the normal one and the scan view gets
        // orientation 1; at 90 degrees both layouts switch back and the orientation returns to 0.
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.rotated_view).getVisibility());
        assertEquals(View.GONE, scanner.findViewById(R.id.normal_view).getVisibility());
        assertEquals(1, scanView().getOrientation());

        turn(90);
        assertEquals(View.GONE, scanner.findViewById(R.id.rotated_view).getVisibility());
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.normal_view).getVisibility());
        assertEquals(0, scanView().getOrientation());
    }
}
