/*
 * Callbacks a scan delivers to its subscriber: the raw decode, a failure with or without a
 * message, a cancel, or a platform result with its bitmap.
 */
package com.zenmeno.qrcodeplatform.models;

import android.graphics.Bitmap;

import java.util.UUID;

public interface QRCodePlatformListener
{
	void scanSuccess(String code, String symbologyType, String codeType, UUID codeAuthorizationGuid);
	void scanFailure(String errorMessage);
	void scanFailure();
	void scanCancel();
	void platformSuccess(QRCodePlatformResult result, Bitmap bitmap, UUID codeAuthorizationGuid);
}
