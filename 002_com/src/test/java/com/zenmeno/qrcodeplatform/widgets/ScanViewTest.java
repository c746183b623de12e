package com.zenmeno.qrcodeplatform.widgets;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.client.android.camera.CameraManager;
import com.zenmeno.qrcodeplatform.android.ScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ScanViewTest {

    /** A scanner screen as a library caller writes one: a layout holding just the ScanView. */
    public static class CallerScanner extends ScannerActivity {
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
        return (SurfaceView) ((ViewGroup) ((ViewGroup) scanView.getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    private static Object camera() throws Exception {
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return field.get(CameraManager.get());
    }

    @Test
    public void libraryScannerRunsAndListensOnlyWhileResumed() throws Exception {
        ActivityController<CallerScanner> controller = Robolectric.buildActivity(CallerScanner.class).setup();
        ScanView scanView = (ScanView) controller.get().findViewById(CallerScanner.SCAN_VIEW);
        scanView.surfaceCreated(surface(scanView).getHolder());
        assertTrue(scanView.listeners.contains(controller.get()));
        assertNotNull(camera());
        assertNotNull(scanView.getHandler());

        controller.pause();
        assertTrue(scanView.listeners.isEmpty());
        assertNull(camera());
        assertNull(scanView.getHandler());
    }

    @Test
    public void orientationIsZeroOrOne() {
        ScanView scanView = (ScanView) Robolectric.buildActivity(CallerScanner.class).setup().get().findViewById(CallerScanner.SCAN_VIEW);
        scanView.setOrientation(1);
        scanView.setOrientation(0);
        try {
            scanView.setOrientation(2);
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("2"));
        }
    }
}
