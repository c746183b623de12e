package com.zenmeno.qrcodeplatform.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.CaptureObject;
import com.google.zxing.client.android.CaptureObjectHandler;
import com.google.zxing.client.android.R;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.zenmeno.qrcodeplatform.facades.QRCodePlatformFacade;
import com.zenmeno.qrcodeplatform.models.QRCodePlatformListener;
import com.zenmeno.qrcodeplatform.models.QRCodePlatformResult;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * Widget to scan QR Codes.
 * 
 *
 */
public class ScanView extends RelativeLayout implements SurfaceHolder.Callback, CaptureObject {

    private static final String TAG = "ScanView";

    private static final long INTENT_RESULT_DURATION = 1500L;

    private static final String VISIBILITY = "VISIBILITY";
    private static final String RESULT = "RESULT";

    /**
     * Handler for the scanning functionality. It is told about rotation changes, so we always have the correct barcode orientation
     */
    private CaptureObjectHandler handler;
    private Context context;
    private Activity activity;
    private ViewfinderView viewfinderView;
    private SurfaceView surfaceView;
    private View resultView;
    private boolean hasSurface;

    private boolean showProgress;
    private View scanLayout;

    /**
     * True if the view is rotated (orientation 1), false otherwise (orientation 0)
     */
    private boolean rotate = false;

    /**
     * List of listeners
     */
    // Copy-on-write, so a listener added or removed while the background thread notifies does
    // not end that notification.
    List<QRCodePlatformListener> listeners = new CopyOnWriteArrayList<QRCodePlatformListener>();

    private View progressBar;

    private Location mLocation;

    public ScanView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException; the activity is
        // needed for its window, for runOnUiThread and for the camera setup.
        this.activity = (Activity) context;

        Window window = activity.getWindow();
        // The screen stays on for as long as the window holding this view is shown; the flag is
        // never cleared here.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The camera starts out in orientation 0 because rotate is still false here;
        // setOrientation calls init again with the new value.
        CameraManager.init(activity, rotate);

        // custom layout. This wrapping may not be necessary
        RelativeLayout wrapper = new RelativeLayout(context);
        scanLayout = buildScanViewLayout();
        wrapper.addView(scanLayout);

        hasSurface = false;
        addView(wrapper);

        // allow the view to receive key events
        setFocusableInTouchMode(true);
    }

    /**
     * Build the camera view. The preview is the first layer, and the viewfinderView, the result view and the progress bar are drawn on top of it.
     */
    private View buildScanViewLayout() {
        FrameLayout scanView = new FrameLayout(getContext());
        scanView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        // we add the surface view first so that the barcode box can be drawn on top of it
        // note that we don't need to actually do anything with this view. It is used by the camera preview object in the scanner api
        surfaceView = new SurfaceView(getContext());
        RelativeLayout.LayoutParams surfaceViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        surfaceViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(surfaceViewLayoutParams);
        scanView.addView(surfaceView);

        // add the viewfinder itself on top of the camera preview
        viewfinderView = new ViewfinderView(getContext(), null);
        viewfinderView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // Fully transparent background, so the camera preview underneath stays visible around the
        // scanning box.
        viewfinderView.setBackgroundColor(android.graphics.Color.parseColor("#00000000"));
        viewfinderView.setRotated(rotate);
        scanView.addView(viewfinderView);

        // add the result view on top of the viewfinder
        resultView = buildResultView();
        scanView.addView(resultView);

        // add the view that shows up when sending data
        progressBar = buildProgressBar();
        // Added last, so it is drawn above the preview, the viewfinder and the result view.
        scanView.addView(progressBar);

        return scanView;
    }

    private View buildProgressBar() {
        // wrapper used to center the progress bar
        RelativeLayout progressBarWrapper = new RelativeLayout(getContext());
        progressBarWrapper.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        ProgressBar bar = new ProgressBar(getContext());
        RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.setLayoutParams(progressBarLayoutParams);
        progressBarWrapper.addView(bar);
        // the wrapper's visibility is toggled while results are processed
        progressBarWrapper.setVisibility(View.INVISIBLE);

        return progressBarWrapper;
    }

    /**
     * Build the view that is displayed on top of the viewfinder once the camera scans a barcode
     */
    private View buildResultView() {
        LinearLayout resultView = new LinearLayout(getContext());
        resultView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        // make it mostly transparent
        resultView.setBackgroundColor(Color.parseColor("#b0000000"));
        resultView.setOrientation(LinearLayout.VERTICAL);
        int padding = toPixels(4);
        resultView.setPadding(padding, padding, padding, padding);
        resultView.setVisibility(View.GONE);

        LinearLayout firstChild = new LinearLayout(getContext());
        LinearLayout.LayoutParams firstChildParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        firstChildParams.weight = 1;
        firstChild.setLayoutParams(firstChildParams);
        firstChild.setGravity(Gravity.TOP);
        firstChild.setOrientation(LinearLayout.HORIZONTAL);
        padding = toPixels(12);
        firstChild.setPadding(padding, padding, padding, padding);
        resultView.addView(firstChild);

        LinearLayout grandChild = new LinearLayout(getContext());
        LinearLayout.LayoutParams grandChildParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        grandChild.setLayoutParams(grandChildParams);
        // These two calls replace the TOP gravity and HORIZONTAL orientation set on firstChild
        // above, so it ends up vertical and right-aligned.
        firstChild.setGravity(Gravity.RIGHT);
        firstChild.setOrientation(LinearLayout.VERTICAL);
        firstChild.addView(grandChild);

        ImageView barcodeImageView = new ImageView(getContext());
        RelativeLayout.LayoutParams barcodeImageViewLayoutParams = new RelativeLayout.LayoutParams(toPixels(160),
                LayoutParams.WRAP_CONTENT);
        barcodeImageViewLayoutParams.setMargins(0, 0, 0, toPixels(4));
        barcodeImageView.setLayoutParams(barcodeImageViewLayoutParams);
        barcodeImageView.setAdjustViewBounds(true);
        barcodeImageView.setMaxHeight(toPixels(160));
        barcodeImageView.setMaxWidth(toPixels(160));
        barcodeImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        grandChild.addView(barcodeImageView);

        return resultView;
    }

    /**
     * Whether or not to show a progress bar when sending the scanned value to the QR Code Platform.
     */
    public void enableProgressIndicator() {
        this.showProgress = true;
    }

    public void disableProgressIndicator() {
        this.showProgress = false;
    }

    /**
     * Set the scanning view to Horizontal or Vertical mode. Any value other than {@link android.content.pm.ActivityInfo#SCREEN_ORIENTATION_PORTRAIT} (non-inverted)
     * {@link android.content.pm.ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE} (CW) is invalid
     * 
     * @see android.app.Activity#getRequestedOrientation()
     */
    public void setOrientation(int orientation) {
        // Only 0 and 1 are accepted, as plain ints; any other value throws and leaves the current
        // rotation unchanged.
        if (orientation == 0) {
            rotate = false;
        } else if (orientation == 1) {
            rotate = true;
        } else {
            throw new RuntimeException("Invalid orientation: " + orientation);
        }

        viewfinderView.setRotated(rotate);
        viewfinderView.invalidate();

        // change the scanning based on the rotation
        // we want to scan in the correct rotation even when turning from horizontal to vertical to horizontal (and vice versa)
        CameraManager.init(activity, rotate);
        // Before the camera is first opened there is no handler yet; initCamera later creates it
        // with the current rotate value.
        if (handler != null) {
            handler.setRotate(rotate);
        }
    }

    /**
     * Returns 0 for horizontal, 1 for vertical;
     */
    public int getOrientation() {
        if (rotate) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Starts the scanning app. This should be called every time the activity is resumed, even if it is never stopped
     */
    public void start() {
        resetStatusView();

        if (surfaceView != null) {
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            if (hasSurface) {
                // The activity was paused but not stopped, so the surface still exists. Therefore
                // surfaceCreated() won't be called, so init the camera here.
                initCamera(surfaceHolder);
            } else {
                // Install the callback and wait for surfaceCreated() to init the camera.
                surfaceHolder.addCallback(this);
                // Push buffers are the surface type the camera preview needs on older Android
                // releases.
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }
    }

    /**
     * Stops the scanning app. This should be called every time the activity is paused
     */
    public void stop() {
        // The decode thread is shut down before the driver is closed, so it never works on a
        // closed camera. Clearing the handler makes the next initCamera build a new one.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    /**
     * Restarts the scanning app. This should be called every time the activity is resumed, even if it is never paused
     */
    public void reset() {
        // The viewfinder is redrawn first so a result bitmap from the last scan does not stay on
        // screen after the restart.
        drawViewfinder();
        stop();
        start();
    }

    /**
     * Add an object implementing this interface to be told about scan events
     */
    public void addListener(QRCodePlatformListener listener) {
        // Duplicates are ignored, so each listener gets every event only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Remove an object currently listening to the scan events
     */
    public void removeListener(QRCodePlatformListener listener) {
        listeners.remove(listener);
    }

    /**
     * Send data to the QR Code Platform.
     */
    @Override
    public void notifyListenersOfSuccess(final String result, final ParsedResultType resultType, final BarcodeFormat barcodeFormat, final Bitmap barcode,
            final Bitmap fullScreen) {
        // The progress bar may only be changed on the UI thread, so the work starts there and
        // moves the platform call to a background thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (showProgress) {
                    // show progress bar while waiting for results from the QR Code Platform
                    progressBar.setVisibility(View.VISIBLE);
                }

                // call this method on a separate thread so it does not block the UI
                Thread thread = new Thread() {
                    public void run() {
                        // tell listeners when the code type is not supported
                        if (!resultType.isSupported()) {
                            notifyListenersOfFailure("This code type is not supported");
                        } else {
                            // create a unique uuid for locally support codes
                            UUID id = UUID.randomUUID();

                            // notify all listeners of success
                            for (QRCodePlatformListener listener : listeners) {
                                // Listener callbacks run on this background thread, not on the UI
                                // thread; listeners that touch views must switch threads themselves.
                                listener.scanSuccess(result, resultType.getNiceName(), barcodeFormat.getName(), id);
                            }

                            // send data to the QR Code PLatform, then let each listener know the result
                            QRCodePlatformFacade facade = new QRCodePlatformFacade();
                            QRCodePlatformResult processedResult = facade.processQRCode(result, barcodeFormat.getName(), resultType.getNiceName(), mLocation);

                            // A null result from the facade is reported as a generic failure with no
                            // message.
                            if (processedResult != null) {
                                for (QRCodePlatformListener listener : listeners) {
                                    listener.platformSuccess(processedResult, fullScreen, id);
                                }
                            } else {
                                // notify listeners of the error
                                notifyListenersOfFailure();
                            }
                        }

                        // The bar is hidden on the UI thread in every case, even when showProgress
                        // was false and it was never shown.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                };
                thread.start();
            }
        });
    }

    /**
     * Notify all listeners that the scan was canceled
     */
    @Override
    public void notifyListenersOfCancel() {
        for (QRCodePlatformListener listener : listeners) {
            listener.scanCancel();
        }
    }

    /**
     * Notify listeners of a generic failure
     */
    @Override
    public void notifyListenersOfFailure() {
        for (QRCodePlatformListener listener : listeners) {
            listener.scanFailure();
        }
    }

    /**
     * Notify listeners of a failure with a specific message
     */
    @Override
    public void notifyListenersOfFailure(String log) {
        for (QRCodePlatformListener listener : listeners) {
            listener.scanFailure(log);
        }
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // This guard makes initCamera run only once for each surface, even if the callback fires
        // again.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With hasSurface false, the next start() waits for surfaceCreated instead of opening the
        // camera at once.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // nothing to do here
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, Bitmap fullScreen) {
        // A null barcode bitmap ends processing here; no message is sent and the listeners hear
        // nothing.
        if (barcode != null) {
            drawResultPoints(barcode, rawResult);

            // scale the barcode bitmap by the camera's resolution ratio
            double ratioX = CameraManager.get().getResolutionRatioX();
            double ratioY = CameraManager.get().getResolutionRatioY();
            // Each side is divided by its ratio and truncated, e.g. a width of 300 with ratioX 1.5
            // becomes 200.
            barcode = Bitmap.createScaledBitmap(barcode, (int) (barcode.getWidth() / ratioX), (int) (barcode.getHeight() / ratioY), true);

            // Only the full-screen image is turned, 90 degrees clockwise; the barcode crop keeps
            // its orientation.
            if (rotate) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                fullScreen = Bitmap.createBitmap(fullScreen, 0, 0, fullScreen.getWidth(), fullScreen.getHeight(), matrix, true);
            }

            handleDecodeExternally(rawResult, barcode, fullScreen);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and reported to listeners as a cancel; this view only gets key events
        // while it has focus.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            notifyListenersOfCancel();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Handle these events so they don't launch the Camera app
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Draw a border around the captured barcode image if the result has points.
     * 
     * @param barcode A bitmap of the captured image.
     * @param rawResult The decoded results.
     */
    private void drawResultPoints(Bitmap barcode, Result rawResult) {
        ResultPoint[] points = rawResult.getResultPoints();
        // A result without points gets no border.
        if (points != null && points.length > 0) {
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();
            paint.setColor(com.zenmeno.qrcodeplatform.resource.Color.RESULT_IMAGE_BORDER);
            paint.setStrokeWidth(3.0f);
            paint.setStyle(Paint.Style.STROKE);

            // make a border around the barcode
            Rect border = new Rect(2, 2, barcode.getWidth() - 3, barcode.getHeight() - 3);
            canvas.drawRect(border, paint);
        }
    }

    private void handleDecodeExternally(Result rawResult, Bitmap barcode, Bitmap fullScreen) {
        viewfinderView.drawResultBitmap(barcode);

        // The message goes to the current handler, which initCamera creates after the camera
        // opens.
        Message message = Message.obtain(handler, R.id.async_call_complete);
        message.obj = rawResult.toString();

        Bundle bundle = new Bundle();
        bundle.putParcelable("barcode_bitmap", barcode);
        bundle.putParcelable("barcode_fullscreen", fullScreen);

        // attach the parsed content type and the barcode format
        ParsedResult parsedResult = ResultParser.parseResult(rawResult);
        ParsedResultType parsedResultType = parsedResult.getType();
        bundle.putSerializable("barcode_content_type", parsedResultType);
        bundle.putSerializable("barcode_type", rawResult.getBarcodeFormat());

        message.setData(bundle);
        // The handler gets the message 1500 ms later; until then the result bitmap drawn above
        // stays on the viewfinder.
        handler.sendMessageDelayed(message, INTENT_RESULT_DURATION);
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // IOException and RuntimeException are handled the same way: a dialog is shown and no
        // handler is created, so no decoding starts.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            displayFrameworkBugMessageAndExit();
            return;
        } catch (RuntimeException e) {
            displayFrameworkBugMessageAndExit();
            return;
        }
        // An existing handler is kept; stop() clears it, so after a stop a fresh one is built with
        // the current rotate value.
        if (handler == null) {
            handler = new CaptureObjectHandler(this, null, null, rotate);
        }
    }

    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Error");
        builder.setMessage("There was a problem accessing this device's scanner");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Closing the error dialog is reported to listeners as a cancel, not as a failure.
                notifyListenersOfCancel();
            }
        });
        builder.show();
    }

    private void resetStatusView() {
        resultView.setVisibility(View.GONE);
        viewfinderView.setVisibility(View.VISIBLE);
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public CaptureObjectHandler getHandler() {
        return handler;
    }

    /**
     * Give the scanner a location object so the platform knows where the scan occurred
     */
    public void setLocation(Location location) {
        mLocation = location;
    }

    /**
     * Convert a dp to pixels. This is needed so we can draw things to the screen without using a png.
     * 
     * @param dp The dp to covert
     * @return The value in pixels.
     */
    private int toPixels(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 4 dp at density 2.625
        // gives 10.5 + 0.5 = 11 px.
        return (int) ((dp * scale) + 0.5f);
    }

}
