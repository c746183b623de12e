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
 * The primary widget for reading QRCodes. This widget acts as a delegate between the Java realm that the SDK
 * is composed of and the native Android API for CaptureObject's. It effectively captures QR Codes, simulating the
 * effect of a hardware QR Code reader.
 *
 * <p>Once a QR Code is read (captured), this view notifies all it's associated {@link
 * com.zenmeno.qrcodeplatform.models.QRCodePlatformListener} instances using a number of callback methods. Namely,
 * <ul>
 * <li>{@link ScanView#notifyListenersOfSuccess(java.lang.String, com.google.zxing.client.result.ParsedResultType, com.google.zxing.BarcodeFormat, android.graphics.Bitmap, android.graphics.Bitmap)},</li>
 * <li>{@link ScanView#notifyListenersOfFailure()}</li>
 * <li>{@link ScanView#notifyListenersOfFailure(java.lang.String)}</li>
 * <li>{@link ScanView#notifyListenersOfCancel()}</li>
 * </ul>
 * </p>
 */
public class ScanView extends RelativeLayout implements SurfaceHolder.Callback, CaptureObject {

    private static final String TAG = ScanView.class.getSimpleName();

    /**
     * The delay (milliseconds) before displaying the CaptureObject result to the user
     */
    private static final long INTENT_RESULT_DURATION = 1500L;
    private static final String RESULT = "RESULT";
    private static final String VISIBILITY = "VISIBILITY";

    /**
     * Non-null when this view manages the surface previews
     */
    private SurfaceView surfaceView;
    /**
     * Whether the preview surface currently exists
     */
    private boolean hasSurface;
    /**
     * Non-null when this view manages the viewfinder
     */
    private ViewfinderView viewfinderView;
    /**
     * Non-null while the camera is open and a CaptureObject process is taking place
     */
    private CaptureObjectHandler handler;
    /**
     * Whether to show a progress indicator whilst the scan request is being processed
     */
    private boolean showProgress;
    /**
     * The required orientation of this ScanView window [0,1]
     */
    private boolean rotate = false;
    /**
     * The final result view
     */
    private View resultView;
    /**
     * The backgrounded progress view
     */
    private View progressBar;
    /**
     * The Activity reference needed out of necessity for this generic class to handle actions.
     */
    private final Activity activity;
    /**
     * the applications Context
     */
    private final Context context;
    /**
     * The scan layout built for this view
     */
    private final View v;
    /**
     * The last known location from the outer application
     */
    private Location mLocation;
    /**
     * A collection of {@link com.zenmeno.qrcodeplatform.models.QRCodePlatformListener} listeners, copy-on-write so
     * that a listener added or removed while the background thread notifies does not end that notification
     */
    List<QRCodePlatformListener> listeners = new CopyOnWriteArrayList<QRCodePlatformListener>();

    /**
     * Creates a new instance of this generic view.
     * <p/>
     * Please note the context MUST be an subclass of {@code Activity}
     *
     * @param context the application context that the viewfinder performs work. It must be an
     *                activity extending an {@link Activity} class
     * @param attrs   passed on to the parent layout
     */
    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        activity = (Activity) context;
        // The cast above throws ClassCastException unless the context is an Activity. The screen
        // is kept on for as long as that window is showing.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // the application context is always needed for the camera manager
        CameraManager.init(activity.getApplicationContext(), this.rotate);
        RelativeLayout wrapper = new RelativeLayout(context);
        // This must come after CameraManager.init, because the layout hands CameraManager.get() to
        // the viewfinder. It also fills surfaceView, viewfinderView, resultView and progressBar,
        // which later methods use without null checks.
        this.v = buildScanViewLayout();
        wrapper.addView(this.v);
        hasSurface = false;
        this.addView(wrapper);
        // This lets the view take focus so that onKeyDown below receives the back key.
        setFocusableInTouchMode(true);
    }

    /**
     * Builds the layout for the SDK view capture screen
     *
     * @return the layout
     */
    private View buildScanViewLayout() {
        FrameLayout scanView = new FrameLayout(getContext());
        FrameLayout.LayoutParams fillParent = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scanView.setLayoutParams(fillParent);

        /* Lord of the surfaces */
        surfaceView = new SurfaceView(getContext());
        RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(surfaceParams);
        scanView.addView(surfaceView);

        /* Lord of the viewfinder */
        viewfinderView = new ViewfinderView(getContext(), null);
        RelativeLayout.LayoutParams viewfinderParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewfinderView.setLayoutParams(viewfinderParams);
        // The viewfinder is transparent so the camera preview drawn into the surface stays visible
        // beneath it.
        viewfinderView.setBackgroundColor(Color.parseColor("#00000000"));
        // Here rotate is always false; setOrientation updates the viewfinder later.
        viewfinderView.setRotated(rotate);
        viewfinderView.setCameraManager(CameraManager.get());
        scanView.addView(viewfinderView);

        /* Lord of the result */
        resultView = buildResultView();
        scanView.addView(resultView);

        /* a spinning progress wheel :D */
        progressBar = buildProgressBar();
        // The progress bar stays hidden until a decoded result is processed with showProgress on.
        progressBar.setVisibility(INVISIBLE);
        scanView.addView(progressBar);

        return scanView;
    }

    /**
     * Builds the layout for a progress bar view.
     *
     * @return The progress bar view
     */
    private View buildProgressBar() {
        RelativeLayout progressBar = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(progressParams);
        ProgressBar progress = new ProgressBar(getContext());
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progress.setLayoutParams(progressBarParams);
        progressBar.addView(progress);
        return progressBar;
    }

    /**
     * Builds the layout for the final result view
     *
     * @return the layout
     */
    private View buildResultView() {
        LinearLayout resultView = new LinearLayout(getContext());
        LinearLayout.LayoutParams resultViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        resultView.setLayoutParams(resultViewParams);
        resultView.setBackgroundColor(Color.parseColor("#b0000000"));
        resultView.setOrientation(LinearLayout.VERTICAL);
        resultView.setPadding(toPixels(4), toPixels(4), toPixels(4), toPixels(4));
        // The result view starts hidden, and resetStatusView hides it again on every start().
        resultView.setVisibility(View.GONE);
        LinearLayout innerDrawer = new LinearLayout(getContext());
        LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        innerParams.weight = 1;
        innerDrawer.setLayoutParams(innerParams);
        innerDrawer.setGravity(Gravity.TOP);
        innerDrawer.setOrientation(LinearLayout.HORIZONTAL);
        innerDrawer.setPadding(toPixels(12), toPixels(12), toPixels(12), toPixels(12));
        resultView.addView(innerDrawer);
        LinearLayout innerDrawer2 = new LinearLayout(getContext());
        LinearLayout.LayoutParams innerParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        innerDrawer2.setLayoutParams(innerParams2);
        innerDrawer.setGravity(Gravity.RIGHT);
        innerDrawer.setOrientation(LinearLayout.VERTICAL);
        innerDrawer.addView(innerDrawer2);
        ImageView barcodeImageView = new ImageView(getContext());
        // The image box is at most 160 dp square, and CENTER_INSIDE only ever shrinks the bitmap
        // to fit.
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(toPixels(160), LayoutParams.WRAP_CONTENT);
        imageViewParams.setMargins(0, 0, 0, toPixels(4));
        barcodeImageView.setLayoutParams(imageViewParams);
        barcodeImageView.setAdjustViewBounds(true);
        barcodeImageView.setMaxHeight(toPixels(160));
        barcodeImageView.setMaxWidth(toPixels(160));
        barcodeImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        innerDrawer2.addView(barcodeImageView);

        return resultView;
    }

    /**
     * Enable the CaptureObject progress indicator (ie: Now working).
     * Please note this option is disabled by default.
     */
    public void enableProgressIndicator() {
        showProgress = true;
    }

    /**
     * Disables the CaptureObject progress indicator
     */
    public void disableProgressIndicator() {
        showProgress = false;
    }

    /**
     * The display mode of the app's viewfinder. There are 2 accepted values,
     *
     * <ul>
     * <li>0: the viewfinder and camera are used without rotation.</li>
     *
     * <li>1: the viewfinder and camera are rotated.</li>
     * </ul>
     * Please be aware that you must provide one of these 2 settings, else the call to this method will
     * fail with the below RuntimeException.
     *
     * @param orientation 0 or 1
     * @throws RuntimeException if an invalid input parameter is detected
     */
    public void setOrientation(int orientation) {
        // check the passed orientation
        switch (orientation) {
            case 0:
                rotate = false;
                break;
            case 1:
                rotate = true;
                break;
            default:
                throw new RuntimeException("Invalid orientation: " + orientation);
        }
        viewfinderView.setRotated(rotate);
        viewfinderView.invalidate();
        // The camera manager is re-initialised with the new flag. A running handler is updated
        // too; otherwise the next initCamera passes rotate in.
        CameraManager.init(activity.getApplicationContext(), rotate);
        if (handler != null) {
            handler.setRotate(rotate);
        }
    }

    /**
     * Gets the currently used screen orientation
     *
     * @return 1 if rotated, otherwise 0
     */
    public int getOrientation() {
        return rotate ? 1 : 0;
    }

    /**
     * Call this method on your activity onResume(). This class will open the camera in the
     * most efficient way taking into consideration a possible state change of the
     * underlying surfaceview.
     */
    public void start() {
        // The result view is hidden before the camera opens, so the preview is not covered.
        resetStatusView();
        if (surfaceView != null) {
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            if (hasSurface) {
                // the activity was paused but not stopped, so the surface still exists.
                // therefore surfaceCreated() won't be called, so init the camera here.
                initCamera(surfaceHolder);
            } else {
                // install the callback and wait for surfaceCreated() to init the camera
                surfaceHolder.addCallback(this);
                // Older Android versions need this type for camera preview surfaces; newer ones
                // set it themselves.
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }
    }

    /**
     * Call this method on the activity onStop(). This class will stop the active camera,
     * and the CaptureObject handler.
     */
    public void stop() {
        if (handler != null) {
            // The decode handler is stopped before the driver closes. Setting it to null makes the
            // next initCamera build a fresh one.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    /**
     * Call this method after an normally successful CaptureObject. This will revert back to the viewfinder
     * state and attempt to CaptureObject again
     */
    public void reset() {
        // stop() must run before start(), so that initCamera creates a new handler instead of
        // keeping the old one.
        drawViewfinder();
        this.stop();
        this.start();
    }

    /**
     * Registers a {@link com.zenmeno.qrcodeplatform.models.QRCodePlatformListener} listener for update notifications to the caller
     *
     * @param listener the listener
     */
    public void addListener(QRCodePlatformListener listener) {
        // Duplicates are judged by equals, so adding the same listener twice still notifies it
        // only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Unregisters the passed {@link com.zenmeno.qrcodeplatform.models.QRCodePlatformListener}'s from receiving updates from the caller
     *
     * @param listener the listener
     */
    public void removeListener(QRCodePlatformListener listener) {
        listeners.remove(listener);
    }

    /**
     * Notifies all {@link com.zenmeno.qrcodeplatform.models.QRCodePlatformListener}'s associated with this view
     * that a CaptureObject completed successfully, then processes the result into a {@code QRCodePlatformResult}
     *
     * @param result     the QR Codes value
     * @param resultType the parsed type of the QR Codes content
     * @param format     the QR Codes format
     * @param barcode    the image bitmap from our viewfinder
     * @param fullscreen the image bitmap from the result of the CaptureObject
     */
    @Override
    public void notifyListenersOfSuccess(final String result, final ParsedResultType resultType, final BarcodeFormat format, Bitmap barcode, final Bitmap fullscreen) {
        // Only the progress bar is touched on the UI thread. Listener callbacks and processQRCode
        // run on a new background thread, so listeners must hop to the UI thread before touching
        // views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showProgress) progressBar.setVisibility(VISIBLE);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // check if out QR Code parser class supports this type of QR Code
                        if (!resultType.isSupported()) {
                            notifyListenersOfFailure("This code type is not supported");
                        } else {
                            // generate scan ID
                            UUID scanId = UUID.randomUUID();

                            // notify listeners
                            for (QRCodePlatformListener listener : listeners) {
                                listener.scanSuccess(result, resultType.getNiceName(), format.name(), scanId);
                            }

                            // lets check what QR Code parser can go through for us
                            QRCodePlatformFacade platformFacade = new QRCodePlatformFacade() ;
                            QRCodePlatformResult platformResult = platformFacade.processQRCode(result, format.name(
                            ), resultType.getNiceName(), mLocation);

                            // A null platform result is reported as scanFailure() with no message.
                            if (platformResult != null) {
                                // tell all listeners we are done
                                for (QRCodePlatformListener listener : listeners) {
                                    listener.platformSuccess(platformResult, fullscreen, scanId);
                                }
                            } else {
                                notifyListenersOfFailure();
                            }
                        }
                        // The bar is hidden on the UI thread whether or not showProgress was set.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(INVISIBLE);
                            }
                        });
                    }
                };
                thread.start();
            }
        });
    }

    /**
     * Notifies all {@link com.zenmeno.qrcodeplatform.models.QRCodePlatformListener}'s associated with this scanview
     * that the user cancelled the CaptureObject by pressing a button.
     */
    @Override
    public void notifyListenersOfCancel() {
        for (QRCodePlatformListener listener : listeners) {
            listener.scanCancel();
        }
    }

    /**
     * Notifies all {@link com.zenmeno.qrcodeplatform.models.QRCodePlatformListener}'s associated with this view
     * that a QR Code was unavailable.
     */
    @Override
    public void notifyListenersOfFailure() {
        for (QRCodePlatformListener listener : listeners) {
            listener.scanFailure();
        }
    }

    /**
     * Notifies all {@link com.zenmeno.qrcodeplatform.models.QRCodePlatformListener}'s associated with this view
     * that a a QR Code query provoked an error.
     * An unsupported QR Code would trigger this.
     *
     * @param errorMessage the reason
     */
    @Override
    public void notifyListenersOfFailure(String errorMessage) {
        for (QRCodePlatformListener listener : listeners) {
            listener.scanFailure(errorMessage);
        }
    }

    /**
     * The centered {@link ViewfinderView} used for displaying camera previews.
     *
     * @return the viewfinder
     */
    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    // ############################################## SurfaceHolder.Callback methods ##############################################

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag guards against opening the camera twice for one surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, start() waits for surfaceCreated again instead of opening the camera
        // directly.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // do nothing
    }

    // ############################################## SurfaceHolder.Callback methods ##############################################
    // ############################################## CaptureObject methods ##############################################

    /**
     * A valid barcode has been found, so give an indication of success and show the results.
     *
     * @param result     The contents of the barcode
     * @param barcode    A greyscale bitmap of the camera data which was decoded
     * @param fullscreen A full bitmap of the screen
     */
    @Override
    public void handleDecode(Result result, Bitmap barcode, Bitmap fullscreen) {
        // A null barcode bitmap ends here, and no listener is told anything.
        if (barcode != null) {
            drawResultPoints(barcode, result);

            // determine ratios
            double ratioX = CameraManager.get().getResolutionRatioX();
            double ratioY = CameraManager.get().getResolutionRatioY();

            // Dividing by the resolution ratio maps the bitmap to screen size; for example, 400 px
            // wide at ratio 2.0 gives 200 px. The int cast truncates.
            barcode = Bitmap.createScaledBitmap(barcode, (int) (barcode.getWidth() / ratioX), (int) (barcode.getHeight() / ratioY), true);

            // Only the fullscreen bitmap is turned 90 degrees, which swaps its width and height.
            // The barcode bitmap keeps its orientation.
            if (rotate) {
                Matrix m = new Matrix();
                m.postRotate(90);
                fullscreen = Bitmap.createBitmap(fullscreen, 0, 0, fullscreen.getWidth(), fullscreen.getHeight(), m, true);
            }

            handleDecodeExternally(result, barcode, fullscreen);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Back is consumed and reported as a cancel; this view does not finish the
                // activity itself.
                notifyListenersOfCancel();
                processed = true;
                break;

            case KeyEvent.KEYCODE_FOCUS:
            // Focus and camera keys are consumed so they reach nothing else while scanning.
            case KeyEvent.KEYCODE_CAMERA:
                //do nothing
                processed = true;
                break;

            default:
                processed = super.onKeyDown(keyCode, event);
        }

        return processed;
    }

    // ############################################## CaptureObject methods ##############################################
    // ###################################################################################################################

    /**
     * Draws a border around the decoded barcode image when result points were found.
     *
     * @param barcode An image of the decoded barcode.
     * @param result  The barcode's CaptureObjectResult object
     */
    private void drawResultPoints(Bitmap barcode, Result result) {
        ResultPoint[] points = result.getResultPoints();
        // With no result points, the bitmap is left without a border.
        if (points != null && points.length > 0) {
            // The canvas draws into barcode itself, so the bitmap must be mutable.
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();
            paint.setColor(com.zenmeno.qrcodeplatform.resource.Color.RESULT_IMAGE_BORDER);
            paint.setStrokeWidth(3.0f);
            paint.setStyle(Paint.Style.STROKE);
            // The rectangle is inset so the 3 px stroke stays inside the bitmap; a 100 x 100
            // bitmap gives a rectangle from (2,2) to (97,97).
            Rect border = new Rect(2, 2, barcode.getWidth() - 3, barcode.getHeight() - 3);
            canvas.drawRect(border, paint);
        }
    }

    private void handleDecodeExternally(Result rawResult, Bitmap barcode, Bitmap fullscreen) {
        viewfinderView.drawResultBitmap(barcode);

        // 10 is the handler's decode succeeded message
        Message message = Message.obtain(handler, R.id.async_call_complete);
        message.obj = rawResult.toString();

        // Put up the final view for a user
        Bundle bundle = new Bundle();
        // These keys are strings that whoever handles message 10 must read under the same names.
        bundle.putParcelable("barcode_bitmap", barcode);
        bundle.putParcelable("barcode_fullscreen", fullscreen);

        // parse the result into its content type
        ParsedResult parsedResult = ResultParser.parseResult(rawResult);
        ParsedResultType type = parsedResult.getType();
        bundle.putSerializable("barcode_content_type", type);

        // Add QR Code barcode format
        bundle.putSerializable("barcode_type", rawResult.getBarcodeFormat());

        message.setData(bundle);
        // The delay of 1500 ms leaves the result bitmap on the viewfinder before the result is
        // handled.
        handler.sendMessageDelayed(message, INTENT_RESULT_DURATION);
    }

    /**
     * Opens the camera driver and initializes the hardware parameters
     *
     * @param surfaceHolder The surface object which the camera will draw preview frames into.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException ioe) {
            displayFrameworkBugMessageAndExit();
            return;
        }
        // An existing handler is reused; only stop() clears it.
        if (handler == null) {
            handler = new CaptureObjectHandler(this, null, null, rotate);
        }
    }

    /**
     * Displays an non-recoverable dialog which the user can only cancel
     */
    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Error");
        builder.setMessage("There was a problem accessing this device's scanner");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // OK only reports a cancel to listeners; what happens next is up to them.
                notifyListenersOfCancel();
            }
        });
        builder.show();
    }

    /**
     * Resets view elements between CaptureObject states
     */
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
     * Set location from service connection callback to provide coordinates for QR Code query. This parameter
     * is optional.
     *
     * @param location Optional location
     */
    public void setLocation(Location location) {
        this.mLocation = location;
    }

    /**
     * Converts dp to pixels
     *
     * @param dp the value to convert to pixels
     * @return the int value of the converted result
     */
    private int toPixels(int dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 12 dp at density
        // 1.33 gives 15.96 + 0.5, which becomes 16.
        return (int) (dp * scale + 0.5f);
    }
}
