// Stand-in for zxing's Android client class of the same name: draws the scan frame over the
// camera preview, the points the decoder found, and the decoded image once there is one.
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws either the decoded bitmap scaled into a centred frame, or a white frame outline with a
 * yellow dot for each candidate point. The points are cleared after each draw. Their coordinates
 * are scaled from the preview size, or from the view size when no camera manager is set.
 */
public final class ViewfinderView extends View {

  private final Paint paint = new Paint();
  private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
  private CameraManager cameraManager;
  private Bitmap resultBitmap;
  private boolean rotated;

  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setCameraManager(CameraManager cameraManager) {
    this.cameraManager = cameraManager;
  }

  public void setRotated(boolean rotated) {
    this.rotated = rotated;
  }

  public void drawViewfinder() {
    resultBitmap = null;
    invalidate();
  }

  public void drawResultBitmap(Bitmap barcode) {
    resultBitmap = barcode;
    invalidate();
  }

  public void addPossibleResultPoint(ResultPoint point) {
    synchronized (possibleResultPoints) {
      possibleResultPoints.add(point);
    }
    postInvalidate();
  }

  /**
   * The frame takes the middle of the view: three quarters of its shorter side, wider than high
   * unless rotated.
   */
  private Rect getFrame() {
    int side = Math.min(getWidth(), getHeight()) * 3 / 4;
    int width = rotated ? side / 2 : side;
    int height = rotated ? side : side / 2;
    int left = (getWidth() - width) / 2;
    int top = (getHeight() - height) / 2;
    return new Rect(left, top, left + width, top + height);
  }

  @Override
  public void onDraw(Canvas canvas) {
    Rect frame = getFrame();
    if (resultBitmap != null) {
      canvas.drawBitmap(resultBitmap, null, frame, paint);
      return;
    }
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(4);
    paint.setColor(Color.WHITE);
    canvas.drawRect(frame, paint);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.YELLOW);
    synchronized (possibleResultPoints) {
      for (ResultPoint point : possibleResultPoints) {
        canvas.drawCircle(frame.left + point.getX() * frame.width() / Math.max(1, cameraPreviewWidth()),
            frame.top + point.getY() * frame.height() / Math.max(1, cameraPreviewHeight()), 6, paint);
      }
      possibleResultPoints.clear();
    }
  }

  private int cameraPreviewWidth() {
    return cameraManager != null ? cameraManager.getPreviewWidth() : getWidth();
  }

  private int cameraPreviewHeight() {
    return cameraManager != null ? cameraManager.getPreviewHeight() : getHeight();
  }
}
