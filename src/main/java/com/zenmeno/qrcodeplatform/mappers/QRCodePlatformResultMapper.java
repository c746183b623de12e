/*
 * Turns a platform JSON response into a QRCodePlatformResult, and returns null when parsing
 * throws.
 */
package com.zenmeno.qrcodeplatform.mappers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenmeno.qrcodeplatform.models.QRCodePlatformResult;

public class QRCodePlatformResultMapper {

	public QRCodePlatformResult Map (String json) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		
		try {
			// JSON keys map to fields through QRCodePlatformResult's SerializedName annotations.
			return gson.fromJson(json, QRCodePlatformResult.class);
		} catch (Exception e) {
			return null;
		}
	}
}
