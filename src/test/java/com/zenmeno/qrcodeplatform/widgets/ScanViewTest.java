/*
 * Tests ScanView as hosted by a ScannerActivity subclass written the way a library caller would
 * write one. While the activity is resumed, the view lists the activity as a listener and holds
 * the camera and a handler; pausing releases all three. The tests also check that a listener
 * removing itself inside scanSuccess does not stop the notification from reaching the others, and
 * that setOrientation rejects values other than 0 and 1.
 */
package com.zenmeno.qrcodeplatform.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.result.ParsedResultType;
import com.zenmeno.qrcodeplatform.android.ScannerActivity;
import com.zenmeno.qrcodeplatform.models.QRCodePlatformListener;
import com.zenmeno.qrcodeplatform.models.QRCodePlatformResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScanViewTest {

    /** A scanner screen as a library caller writes one: a layout holding just the ScanView. */
    public static class CallerScanner extends ScannerActivity {
        /**
         * Both overrides must return the same id, and a plain number like 42 needs no layout
         * resource.
         */
        static final int SCAN_VIEW = 42;

        @Override
        protected View getContentView() {
            ScanView view = new ScanView(this, null);
            view.setId(SCAN_VIEW);
            return view;
        }

        @Override
        protected int getScanViewResourceId() {
            return SCAN_VIEW;
        }
    }

    /** The preview surface inside the scan view. */
    public static SurfaceView surface(ScanView scanView) {
        // Walks a fixed chain of first children, so it depends on how ScanView nests its preview
        // surface.
        return (SurfaceView) ((ViewGroup) ((ViewGroup) scanView.getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    private static Object camera() throws Exception {
        // Reads CameraManager's private camera field by reflection; null means no camera is held.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return field.get(CameraManager.get());
    }

    @Test
    public void libraryScannerRunsAndListensOnlyWhileResumed() throws Exception {
        ActivityController<CallerScanner> controller = Robolectric.buildActivity(CallerScanner.class).setup();
        ScanView scanView = (ScanView) controller.get().findViewById(CallerScanner.SCAN_VIEW);
        // surfaceCreated is called directly with the preview surface's holder; the camera and
        // handler checks below follow from it.
        scanView.surfaceCreated(surface(scanView).getHolder());
        assertTrue(scanView.listeners.contains(controller.get()));
        assertNotNull(camera());
        assertNotNull(scanView.getHandler());

        controller.pause();
        assertTrue(scanView.listeners.isEmpty());
        assertNull(camera());
        assertNull(scanView.getHandler());
    }

    /** Records what reaches it; one made to leave removes itself from its first scanSuccess. */
    static class Listener implements QRCodePlatformListener {
        /**
         * CopyOnWriteArrayList because calls may be added from another thread while the test
         * thread polls and reads the list.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        ScanView leaveFrom;

        @Override
        public void scanSuccess(String result, String codeType, String symbology, UUID id) {
            calls.add("scanSuccess");
            // Removing itself while ScanView is going through its listeners is the case under
            // test.
            if (leaveFrom != null) {
                leaveFrom.removeListener(this);
            }
        }

        @Override
        public void scanFailure() {
            // Both this and platformSuccess record done, so the test can wait for whichever one
            // ends the scan.
            calls.add("done");
        }

        @Override
        public void scanFailure(String message) {
            calls.add(message);
        }

        @Override
        public void scanCancel() {
        }

        @Override
        public void platformSuccess(QRCodePlatformResult result, Bitmap barcode, UUID id) {
            calls.add("done");
        }
    }

    @Test
    public void aListenerLeavingDuringTheNotificationDoesNotEndItForTheOthers() throws Exception {
        ScanView scanView = (ScanView) Robolectric.buildActivity(CallerScanner.class).setup().get().findViewById(CallerScanner.SCAN_VIEW);
        Listener leaving = new Listener();
        leaving.leaveFrom = scanView;
        Listener staying = new Listener();
        scanView.addListener(leaving);
        scanView.addListener(staying);
        // The success goes out first; done follows later, from platformSuccess or scanFailure.
        scanView.notifyListenersOfSuccess("http://pageturner.example/sale", ParsedResultType.URI, BarcodeFormat.QR_CODE, null, null);
        // Polls up to 500 times at 20 ms, about 10 seconds, for the staying listener to be told
        // the scan is done.
        for (int i = 0; i < 500 && !staying.calls.contains("done"); i++) {
            Thread.sleep(20);
        }
        // staying must receive exactly scanSuccess and then done, even though leaving, added
        // first, removed itself during its own scanSuccess.
        assertEquals(Arrays.asList("scanSuccess", "done"), staying.calls);
    }

    @Test
    public void orientationIsZeroOrOne() {
        ScanView scanView = (ScanView) Robolectric.buildActivity(CallerScanner.class).setup().get().findViewById(CallerScanner.SCAN_VIEW);
        scanView.setOrientation(1);
        scanView.setOrientation(0);
        try {
            // 2 throws a RuntimeException whose message names the rejected value.
            scanView.setOrientation(2);
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("2"));
        }
    }
}
