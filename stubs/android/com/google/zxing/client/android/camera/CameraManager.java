// Stand-in for zxing's Android client class of the same name: opens android.hardware.Camera,
// runs its preview and hands single preview frames and focus passes to the given handlers.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.client.android.PlanarYUVLuminanceSource;

import java.io.IOException;

public final class CameraManager {

  private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

  private static CameraManager cameraManager;

  private final Context context;
  private final boolean rotated;
  private Camera camera;
  private boolean previewing;
  private int previewWidth;
  private int previewHeight;

  private CameraManager(Context context, boolean rotated) {
    this.context = context;
    this.rotated = rotated;
  }

  /**
   * Replaces the shared instance; an open camera is handed on to the new one.
   */
  public static void init(Context context, boolean rotated) {
    CameraManager previous = cameraManager;
    cameraManager = new CameraManager(context, rotated);
    if (previous != null && previous.camera != null) {
      cameraManager.camera = previous.camera;
      cameraManager.previewing = previous.previewing;
      cameraManager.previewWidth = previous.previewWidth;
      cameraManager.previewHeight = previous.previewHeight;
      cameraManager.camera.setDisplayOrientation(rotated ? 90 : 0);
    }
  }

  public static CameraManager get() {
    return cameraManager;
  }

  public void openDriver(SurfaceHolder holder) throws IOException {
    if (camera == null) {
      camera = Camera.open();
      if (camera == null) {
        throw new IOException("No camera");
      }
    }
    camera.setPreviewDisplay(holder);
    camera.setDisplayOrientation(rotated ? 90 : 0);
    Camera.Size size = camera.getParameters().getPreviewSize();
    previewWidth = size.width;
    previewHeight = size.height;
  }

  public void closeDriver() {
    if (camera != null) {
      camera.release();
      camera = null;
      previewing = false;
    }
  }

  public void startPreview() {
    if (camera != null && !previewing) {
      camera.startPreview();
      previewing = true;
    }
  }

  public void stopPreview() {
    if (camera != null && previewing) {
      camera.setOneShotPreviewCallback(null);
      camera.stopPreview();
      previewing = false;
    }
  }

  /**
   * The next preview frame goes to the handler as message what, with the bytes as obj and the
   * frame's width and height as arg1 and arg2.
   */
  public void requestPreviewFrame(final Handler handler, final int what) {
    if (camera != null && previewing) {
      camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
          if (handler != null) {
            handler.obtainMessage(what, previewWidth, previewHeight, data).sendToTarget();
          }
        }
      });
    }
  }

  /**
   * When the focus pass ends, message what reaches the handler after a pause, so passes do not
   * follow each other without a break.
   */
  public void requestAutoFocus(final Handler handler, final int what) {
    if (camera != null && previewing) {
      camera.autoFocus(new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
          if (handler != null) {
            Message message = handler.obtainMessage(what, success);
            handler.sendMessageDelayed(message, AUTO_FOCUS_INTERVAL_MS);
          }
        }
      });
    }
  }

  /**
   * The whole preview frame is read.
   */
  public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
    return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height);
  }

  public int getPreviewWidth() {
    return previewWidth;
  }

  public int getPreviewHeight() {
    return previewHeight;
  }

  /**
   * Preview pixels per screen pixel across.
   */
  public double getResolutionRatioX() {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return previewWidth > 0 ? (double) previewWidth / metrics.widthPixels : 1.0;
  }

  /**
   * Preview pixels per screen pixel down.
   */
  public double getResolutionRatioY() {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return previewHeight > 0 ? (double) previewHeight / metrics.heightPixels : 1.0;
  }
}
