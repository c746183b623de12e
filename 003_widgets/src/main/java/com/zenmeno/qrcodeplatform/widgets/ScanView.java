/*
 * Embeds a live camera preview with a ZXing viewfinder overlay, turns each decoded barcode into
 * listener events, and sends the code to QRCodePlatformFacade. The constructor builds the view
 * layers and initialises CameraManager. start() opens the camera, either at once or from
 * surfaceCreated(), and initCamera() then creates the CaptureObjectHandler. handleDecode()
 * prepares the bitmaps and posts a delayed message to that handler. notifyListenersOfSuccess()
 * moves the listener calls and the facade call onto a new thread. The handler, rotate and
 * hasSurface fields are shared by these paths, and stop() must clear the handler so that the next
 * start() builds a fresh one.
 */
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
import android.view.Surface;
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

public class ScanView extends RelativeLayout implements SurfaceHolder.Callback, CaptureObject {
	private static final String TAG = ScanView.class.getSimpleName();
	/**
	 * Delay in milliseconds before the decode message reaches the handler, so the result bitmap
	 * drawn in the viewfinder stays on screen for 1.5 seconds first.
	 */
	private static final long INTENT_RESULT_DURATION = 1500L;
    private static final String VISIBILITY = "VISIBILITY";
    private static final String RESULT = "RESULT";

	private Context context;

	private View v;

	private SurfaceView surfaceView;
	private ViewfinderView viewfinderView;
	private View resultView;
	/**
	 * True between surfaceCreated() and surfaceDestroyed(); start() reads it to choose between
	 * opening the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;
	
	/**
	 * Created in initCamera() only when null, and reset to null by stop(); it is null before the
	 * camera first opens.
	 */
	private CaptureObjectHandler handler;
	/**
	 * False means ROTATION_0 and true means ROTATION_90; the flag goes to CameraManager, the
	 * viewfinder and the handler, and handleDecode() uses it to turn the full-screen image.
	 */
	private boolean rotate = false;
	
	private Activity activity;

	private View progressBar;
	/**
	 * Read on every success notification, so toggling it affects later scans only.
	 */
	private boolean showProgress;
	
	// Copy-on-write, so a listener added or removed while the background thread notifies does
	// not end that notification.
	List<QRCodePlatformListener> listeners = new CopyOnWriteArrayList<QRCodePlatformListener>();

    /**
     * Stays null until setLocation() is called, and is passed to the facade with each decoded
     * code.
     */
    private Location mLocation;

	/**
	 * The context must be an Activity, since the cast fails otherwise; the screen is kept on and
	 * CameraManager is initialised unrotated, but the camera is not opened until start().
	 */
	public ScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		activity = (Activity) context;
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		CameraManager.init(activity, rotate);

		RelativeLayout relativeLayout = new RelativeLayout(context);

		v = buildScanViewLayout();
		relativeLayout.addView(v);

		hasSurface = false;

		addView(relativeLayout);
		
		// Lets the view take focus so that onKeyDown() can receive the back and camera keys.
		setFocusableInTouchMode(true);
	}
		
	/**
	 * Stacks the layers in z-order: the preview at the bottom, the viewfinder overlay, the hidden
	 * result panel, and the invisible progress overlay on top.
	 */
	private View buildScanViewLayout() {
		FrameLayout f = new FrameLayout(getContext());
		f.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The SurfaceView is partially hidden by the ViewfinderView
		surfaceView = new SurfaceView(getContext());
		RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView.setLayoutParams(surfaceParams);
		f.addView(surfaceView);

		viewfinderView = new ViewfinderView(getContext(), null);
		viewfinderView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// A fully transparent background, so the preview shows through the viewfinder.
		viewfinderView.setBackgroundColor(Color.parseColor("#00000000"));		
		viewfinderView.setRotated(rotate);
		f.addView(viewfinderView);
		
		resultView = buildResultView();
		f.addView(resultView);
		
		progressBar = buildProgressBar();
		progressBar.setVisibility(View.INVISIBLE);
		f.addView(progressBar);
		
		return f;
	}

	/**
	 * A full-size container that centres a spinner; the whole container is shown and hidden, so it
	 * also covers the layers beneath it.
	 */
	private View buildProgressBar() {
		RelativeLayout r = new RelativeLayout(getContext());
		r.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ProgressBar pb = new ProgressBar(getContext());
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		pb.setLayoutParams(progressBarParams);
		r.addView(pb);
		return r;
	}
	
	/**
	 * Builds a dimmed overlay that starts GONE and holds an ImageView capped at 160dp in each
	 * direction; resetStatusView() hides it again.
	 */
	private View buildResultView() {
		LinearLayout resultView = new LinearLayout(getContext());
		resultView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		resultView.setBackgroundColor(Color.parseColor("#b0000000"));
		resultView.setOrientation(LinearLayout.VERTICAL);
		int padding = toPixels(4);
		resultView.setPadding(padding, padding, padding, padding);
		resultView.setVisibility(View.GONE);
		
		LinearLayout ll = new LinearLayout(getContext());
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llParams.weight = 1;
		ll.setLayoutParams(llParams);
		ll.setGravity(Gravity.TOP);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		padding = toPixels(12);
		ll.setPadding(padding, padding, padding, padding);
		resultView.addView(ll);
		
		LinearLayout nested = new LinearLayout(getContext());
		LinearLayout.LayoutParams nestedParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		nested.setLayoutParams(nestedParams);
		ll.setGravity(Gravity.RIGHT);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(nested);
		
		ImageView barcodeImageView = new ImageView(getContext());
		
		RelativeLayout.LayoutParams barcodeImageViewParams = new RelativeLayout.LayoutParams(toPixels(160), LayoutParams.WRAP_CONTENT);
		barcodeImageViewParams.setMargins(0, 0, 0, toPixels(4));
		
		barcodeImageView.setLayoutParams(barcodeImageViewParams);
		barcodeImageView.setAdjustViewBounds(true);
		barcodeImageView.setMaxHeight(toPixels(160));
		barcodeImageView.setMaxWidth(toPixels(160));
		barcodeImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        nested.addView(barcodeImageView);
		
		return resultView;
	}
	
	public void enableProgressIndicator() {
		showProgress = true;
	}

	public void disableProgressIndicator() {
		showProgress = false;
	}

	/**
	 * Only ROTATION_0 and ROTATION_90 are accepted, and any other value throws. The viewfinder is
	 * redrawn, CameraManager is re-initialised, and an existing handler is told about the new
	 * flag.
	 */
	public void setOrientation(int orientation) {
		switch(orientation) {
		case Surface.ROTATION_0:
			rotate = false;
			break;
		case Surface.ROTATION_90:
			rotate = true;
			break;
		default:
			throw new RuntimeException("Invalid orientation: " + orientation);
		}

		viewfinderView.setRotated(rotate);
		viewfinderView.invalidate();

		CameraManager.init(activity, rotate);
		
		if(handler != null) {
			handler.setRotate(rotate);
		}
	}
	
	/**
	 * Inverse of setOrientation(): the flag maps back to ROTATION_90 or ROTATION_0.
	 */
	public int getOrientation() {
		if(rotate) {
			return Surface.ROTATION_90;
		} else {
			return Surface.ROTATION_0;
		}
	}

	/**
	 * Hides the result panel first. With a live surface the camera opens here; otherwise this view
	 * registers as the surface callback and surfaceCreated() opens the camera.
	 */
	public void start() {
		resetStatusView();
		
		if(surfaceView != null) {
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            if (hasSurface) {
                // The surface still exists, so surfaceCreated() won't be called; init the camera here.
                initCamera(surfaceHolder);
            } else {
                // Install the callback and wait for surfaceCreated() to init the camera.
                surfaceHolder.addCallback(this);
                // Push-buffer surfaces were required for camera preview on older Android releases;
                // newer releases ignore the setting.
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
		}
	}
	
	/**
	 * Clearing the handler makes the next initCamera() construct a new one with the current rotate
	 * value.
	 */
	public void stop() {
		// Stops the decode handler synchronously, then releases the camera
		if (handler != null) {
	        handler.quitSynchronously();
	        handler = null;
		}
		CameraManager.get().closeDriver();
	}
	
    /**
     * Redraws the viewfinder, then fully closes and reopens the camera and handler.
     */
    public void reset() {
 		drawViewfinder();
 		stop();
 		start();
    }
    
	public void addListener(QRCodePlatformListener listener) {
		// Duplicates are ignored. The list takes single add and remove calls from other threads
		// while notification runs on the background thread.
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	/**
	 * Removing a listener that is not registered leaves the list unchanged.
	 */
	public void removeListener(QRCodePlatformListener listener) {
		listeners.remove(listener);
	}
	
	@Override
	public void notifyListenersOfSuccess(final String result,final ParsedResultType resultType, final BarcodeFormat barcodeFormat, final Bitmap barcode, final Bitmap fullScreen ) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
		        if(showProgress) { progressBar.setVisibility(View.VISIBLE); }
				   
				// Fire scanSuccess event
				final Thread backgroundThread = new Thread() {
					public void run() {
						// An unsupported content type ends with scanFailure(message), and the
						// facade is never called.
						if ( !resultType.isSupported() ) {
							notifyListenersOfFailure("This code type is not supported");
						} else {
							// One id is shared by the scanSuccess and platformSuccess calls of
							// this scan, so listeners can pair them.
							UUID id = UUID.randomUUID();
							for(QRCodePlatformListener listener : listeners) {
								listener.scanSuccess(result, resultType.getNiceName(), barcodeFormat.getName(), id);
							}
							
							// A new facade is created for each scan, and processQRCode() runs on
							// this background thread.
							QRCodePlatformFacade facade = new QRCodePlatformFacade();
							QRCodePlatformResult qrcodePlatformResult = 
									facade.processQRCode(result, barcodeFormat.getName(), resultType.getNiceName(), mLocation);

	                        if (qrcodePlatformResult != null)
	                        {
	                            for (QRCodePlatformListener listener : listeners) {
	                                listener.platformSuccess(qrcodePlatformResult, fullScreen, id);
	                            }
	                        }
							else {
								// A null platform result is reported as the message-less
								// scanFailure().
								notifyListenersOfFailure();
							}
						}
						
						activity.runOnUiThread((new Runnable() {
							@Override
							public void run() {
								progressBar.setVisibility(View.INVISIBLE);
							}
						}));
					}
				};
				backgroundThread.start();
			}
		});
	}

	@Override
	public void notifyListenersOfCancel() {
		for(QRCodePlatformListener listener : listeners) {
			listener.scanCancel();
		}		
	}

    @Override
    public void notifyListenersOfFailure() {
        for(QRCodePlatformListener listener : listeners) {
            listener.scanFailure();
        }        
    }
    
    @Override
    public void notifyListenersOfFailure(String message) {
        for(QRCodePlatformListener listener : listeners) {
            listener.scanFailure(message);
        }        
    }

    public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated surfaceCreated() from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag changes; the camera stays open until stop() is called.
		hasSurface = false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

    /**
     * Does nothing when barcode is null. For example, a 640x480 crop with ratios 2.0 and 1.5 is
     * scaled to 320x320. When rotate is set, the full-screen image is turned 90 degrees, which
     * swaps its width and height.
     */
    public void handleDecode(final Result rawResult, final Bitmap barcode, final Bitmap fullScreen) {
        if (barcode != null) {
            drawResultPoints(barcode, rawResult);
            
            // Scale the image down to the size of the viewfinder
            double rRatioX = CameraManager.get().getResolutionRatioX();
            double rRatioY = CameraManager.get().getResolutionRatioY();
            Bitmap newBarcode = Bitmap.createScaledBitmap(barcode, (int)(barcode.getWidth() / rRatioX), (int)(barcode.getHeight() / rRatioY), true);

            Bitmap newImage = fullScreen;
            if(rotate) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                newImage = Bitmap.createBitmap(fullScreen, 0, 0, fullScreen.getWidth(), fullScreen.getHeight(), matrix, true);            	
            }
            
            handleDecodeExternally(rawResult, newBarcode, newImage);
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			notifyListenersOfCancel();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
			// Handle these events so they don't launch the Camera app
			return true;
		}
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Draws a border around the captured barcode image when the result has points.
     *
     * @param barcode
     *            A bitmap of the captured image.
     * @param rawResult
     *            The decoded results which contains the points.
     */
    private void drawResultPoints(Bitmap barcode, Result rawResult) {
        // The points only decide whether a border is drawn, not where it goes. Drawing changes
        // barcode in place, so it must be a mutable bitmap. A 100x80 bitmap gets a 3px stroke on
        // the rectangle (2,2)-(97,77).
        ResultPoint[] points = rawResult.getResultPoints();
        if (points != null && points.length > 0) {
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();
            paint.setColor(com.zenmeno.qrcodeplatform.resource.Color.RESULT_IMAGE_BORDER);
            paint.setStrokeWidth(3.0f);
            paint.setStyle(Paint.Style.STROKE);
            Rect border = new Rect(2, 2, barcode.getWidth() - 3, barcode.getHeight() - 3);            
            canvas.drawRect(border, paint);
        }
    }

    /**
     * Shows the scaled crop in the viewfinder, then packs the decoded text into obj and packs the
     * bitmaps, parsed content type and barcode format into the bundle. The handler receives all of
     * this under the async_call_complete id after INTENT_RESULT_DURATION.
     */
    private void handleDecodeExternally(Result rawResult, Bitmap barcode, Bitmap bitmap) {
		viewfinderView.drawResultBitmap(barcode);
		
		// Send the decoded barcode to the registered handler as a DECODE Message
		Message message = Message.obtain(handler, R.id.async_call_complete);
		message.obj = rawResult.toString();
		Bundle bundle = new Bundle();
		bundle.putParcelable("barcode_bitmap", barcode);
		bundle.putParcelable("barcode_fullscreen", bitmap);

		// ResultParser classifies the decoded text, and only the resulting type goes into the
		// bundle.
		ParsedResult parsedResult = ResultParser.parseResult(rawResult);
		ParsedResultType parsedResultType = parsedResult.getType();
        bundle.putSerializable("barcode_content_type", parsedResultType);		
		bundle.putSerializable("barcode_type", rawResult.getBarcodeFormat());
		
		message.setData(bundle);
		handler.sendMessageDelayed(message, INTENT_RESULT_DURATION);
    }
    
    /**
     * Either exception shows the error dialog and returns before a handler is created. Otherwise
     * the existing handler is kept, or a new one is built with the current rotate value.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
    	try {
    		CameraManager.get().openDriver(surfaceHolder);
    	} catch (IOException ioe) {
    		displayFrameworkBugMessageAndExit();
    		return;
    	} catch (RuntimeException e) {
    		// e.g. failure to connect to the camera service
    		displayFrameworkBugMessageAndExit();
    		return;
    	}
    	if (handler == null) {
    		handler = new CaptureObjectHandler(this, null, null, rotate);
    	}
    }

    /**
     * Tapping OK only notifies listeners of a cancel; the view and its activity stay as they are.
     */
    private void displayFrameworkBugMessageAndExit() {
       	AlertDialog.Builder builder = new AlertDialog.Builder(context);
       	builder.setTitle("Error");
       	builder.setMessage("There was a problem accessing this device's scanner");
       	builder.setPositiveButton("OK", new AlertDialog.OnClickListener() {
       		public void onClick(DialogInterface dialog, int which) {
				notifyListenersOfCancel();
       		}
       	});
       	builder.show();
    }

    /**
     * Returns to scanning mode by hiding the result panel and showing the viewfinder.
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

    public void setLocation(Location mLocation) {
        this.mLocation = mLocation;
    }
    
    /**
     * Converts density-independent pixels to pixels, rounding half up; for example, 12dp at
     * density 1.33 gives 15.96 + 0.5 = 16.46, which becomes 16.
     */
    private int toPixels(int dp) {
    	float scale = getContext().getResources().getDisplayMetrics().density;
    	return (int) (dp * scale + 0.5f);
    }

}
