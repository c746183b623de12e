/*
 * Runs the capture state machine on the handler's thread. The constructor starts a decode thread
 * and the camera preview. After that, each message either requests another frame, re-arms auto
 * focus, or hands a result to the CaptureObject. The state field gates these loops: PREVIEW keeps
 * frames and focus coming, SUCCESS pauses scanning until a restart_preview message arrives, and
 * quitSynchronously sets DONE and waits for the decode thread to end.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.result.ParsedResultType;

import java.util.Vector;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 */
public final class CaptureObjectHandler extends Handler {

  private static final String TAG = CaptureObjectHandler.class.getSimpleName();

  private final CaptureObject object;
  private final DecodeThread decodeThread;
  private State state;

  private enum State {
    PREVIEW, SUCCESS, DONE
  }

  public CaptureObjectHandler(CaptureObject object,
                                Vector<BarcodeFormat> decodeFormats, String characterSet, boolean rotated) {
    this.object = object;
    decodeThread = new DecodeThread(object, decodeFormats, characterSet,
        new ViewfinderResultPointCallback(object.getViewfinderView()), rotated);
    decodeThread.start();
    // Starting in SUCCESS is what lets the restartPreviewAndDecode call below run; starting in
    // PREVIEW would skip the first frame and focus requests.
    state = State.SUCCESS;

    // Start ourselves capturing previews and decoding.
    CameraManager.get()
        .startPreview();
    restartPreviewAndDecode();
  }

  @Override
  public void handleMessage(Message message) {
    Bitmap barcode = null;
    Bitmap screenSize = null;
    if (message.what == R.id.auto_focus) {
      // When one auto focus pass finishes, start another. This is the closest
      // thing to continuous AF.
      if (state == State.PREVIEW) {
        // Focus is re-armed only in PREVIEW, so this loop stops by itself after a success or a
        // quit.
        CameraManager.get()
            .requestAutoFocus(this, R.id.auto_focus);
      }
    } else if (message.what == R.id.restart_preview) {
      restartPreviewAndDecode();
    } else if (message.what == R.id.decode_succeeded) {
      // Leaving PREVIEW stops the auto focus loop, and only a restart_preview message resumes
      // scanning.
      state = State.SUCCESS;
      Bundle bundle = message.getData();
      // The bitmaps come from the bundle keys barcode_bitmap and barcode_fullscreen; each is null
      // when its key or the bundle is absent.
      barcode = bundle == null ? null : (Bitmap) bundle
          .getParcelable("barcode_bitmap");
      screenSize = bundle == null ? null : (Bitmap) bundle
          .getParcelable("barcode_fullscreen");
      object.handleDecode((Result) message.obj, barcode, screenSize);
    } else if (message.what == R.id.decode_failed) {
      // We're decoding as fast as possible, so when one decode fails, start
      // another.
      state = State.PREVIEW;
      CameraManager.get()
          .requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
    } else if (message.what == R.id.async_call_complete) {
      Bundle bundle = message.getData();
      barcode = bundle == null ? null : (Bitmap) bundle
          .getParcelable("barcode_bitmap");
      screenSize = bundle == null ? null : (Bitmap) bundle
          .getParcelable("barcode_fullscreen");
      ParsedResultType scanType = bundle == null ? null :
              (ParsedResultType) bundle.getSerializable("barcode_content_type");
      BarcodeFormat scanFormat = bundle == null ? null :
              (BarcodeFormat) bundle.getSerializable("barcode_type");
      // message.obj must be non-null, because its string form is passed on as the raw result; the
      // type and format come from the bundle and may be null.
      object.notifyListenersOfSuccess(message.obj.toString(), scanType, scanFormat, barcode, screenSize);
    }
  }

  public void quitSynchronously() {
    state = State.DONE;
    CameraManager.get()
        .stopPreview();
    Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
    quit.sendToTarget();
    try {
      // Blocks until the decode thread has handled quit and ended; an interrupt only ends the wait
      // early.
      decodeThread.join();
    } catch (InterruptedException e) {
      // continue
    }

    // Be absolutely sure we don't send any queued up messages
    removeMessages(R.id.decode_succeeded);
    removeMessages(R.id.decode_failed);
  }

  private void restartPreviewAndDecode() {
    // This runs only from SUCCESS, so a restart_preview that arrives while already scanning does
    // not queue extra frame or focus requests.
    if (state == State.SUCCESS) {
      state = State.PREVIEW;
      CameraManager.get()
          .requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
      CameraManager.get()
          .requestAutoFocus(this, R.id.auto_focus);
      object.drawViewfinder();
    }
  }

  public void setRotate(boolean rotated) {
    decodeThread.setRotate(rotated);
  }
}
