/*
 * Sends a scanned code to the QR code platform service and maps the reply into a
 * QRCodePlatformResult. The shared request singleton is filled with the code and the location and
 * serialized to JSON. It is then posted over https to the test or production host, chosen from the
 * settings mode. Errors are logged and reported as a null result.
 */
package com.zenmeno.qrcodeplatform.facades;

import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.zenmeno.qrcodeplatform.QRCodePlatformSettings;
import com.zenmeno.qrcodeplatform.mappers.QRCodePlatformResultMapper;
import com.zenmeno.qrcodeplatform.models.QRCodePlatformRequest;
import com.zenmeno.qrcodeplatform.models.QRCodePlatformResult;
import com.zenmeno.qrcodeplatform.utils.Http;

public class QRCodePlatformFacade {

	private static final String TAG = "QRCodePlatform";
	private static final String PRODUCTION_AUTHORITY = "prod.service.example";
	private static final String TEST_AUTHORITY = "test.service.example";
	private static final String SCHEME = "https";
	
	public QRCodePlatformResult processQRCode(String code, String symbology, String codeType) { 
		// Delegates with a null location, so the request carries no coordinates.
		return processQRCode(code, symbology, codeType, null);
	}
	
	public QRCodePlatformResult processQRCode(String code, String symbology, String codeType, Location location) {
		// The shared request keeps the values set by init. Only the code and the location are
		// overwritten on each call.
		QRCodePlatformRequest qrCodePlatformRequest = QRCodePlatformRequest.getInstance();
		
		qrCodePlatformRequest.setCode(code, symbology, codeType);
		// A null location resets the coordinates, so they are left out of the JSON.
		qrCodePlatformRequest.setLocation(location);
		
		// Serialized after both setters, so the JSON reflects this call's code and location
		// together with whatever init stored.
		String request = qrCodePlatformRequest.getJson();
		
		QRCodePlatformResultMapper mapper = new QRCodePlatformResultMapper();
		Uri.Builder builder = new Uri.Builder();
		
		builder.scheme(SCHEME);
		builder.authority(getAuthority());

        QRCodePlatformResult result = null;
        try {
            String url = builder.build().toString();
            final String httpResult = Http.makeHttpJsonPostRequest(url, request);
            result = mapper.Map(httpResult);
        } catch (final Exception e) {
            Log.e(TAG, "Unable to process the code", e);
        }

        // Null when the post or the mapping fails.
        return result;
	}

	/**
	 * Only Test mode selects the test host; every other mode goes to production.
	 */
	private String getAuthority (){
        QRCodePlatformSettings.Mode mode = QRCodePlatformSettings.getInstance().getMode();

        switch (mode){
            case Test:
                return TEST_AUTHORITY;
            default:
                return PRODUCTION_AUTHORITY;
        }
    }
}
