/*
 * Base activity for a scanning screen: subclasses supply the layout and the ScanView's id, and
 * override whichever empty listener callbacks they need. The ScanView listens and scans only
 * between onResume and onPause.
 */
package com.zenmeno.qrcodeplatform.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.zenmeno.qrcodeplatform.models.QRCodePlatformListener;
import com.zenmeno.qrcodeplatform.models.QRCodePlatformResult;
import com.zenmeno.qrcodeplatform.widgets.ScanView;

import java.util.UUID;

public abstract class ScannerActivity extends Activity implements QRCodePlatformListener {

    private ScanView scanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        // The view from getContentView must contain a ScanView with this id; otherwise the cast or
        // the calls that follow fail.
        scanner = (ScanView) findViewById(getScanViewResourceId());
        scanner.enableProgressIndicator();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanner.removeListener(this);
        scanner.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanner.addListener(this);
        scanner.start();
    }

    @Override
    public void platformSuccess(QRCodePlatformResult result, Bitmap barcode, UUID id) {}

    @Override
    public void scanCancel() {}

    @Override
    public void scanFailure() {}

    @Override
    public void scanFailure(String message) {}

    /**
     * Arguments arrive in the interface's order: the code, then the symbology type, then the code
     * type.
     */
    @Override
    public void scanSuccess(String result, String codeType, String symbology, UUID id) {}

    protected abstract View getContentView();

    protected abstract int getScanViewResourceId();
}
