/*
 * Holds process-wide SDK options in one lazily created instance: the mode (Production by default),
 * whether all certificates are trusted (false by default), and which parsed result types are
 * supported (all by default).
 */
package com.zenmeno.qrcodeplatform;

import com.google.zxing.client.result.ParsedResultType;

import java.util.List;

public class QRCodePlatformSettings {
	
	private static QRCodePlatformSettings settings = null;
	
	/**
	 * This field is public, so it can also be set directly, bypassing setMode.
	 */
	public Mode mode = Mode.Production;
	public boolean trustAllCertificates = false;
    private List<ParsedResultType> mSupportedCodeTypes = ParsedResultType.ALL;
	
	private QRCodePlatformSettings() {
	}
	
	public static QRCodePlatformSettings getInstance() {
		if (settings == null) {
			settings = new QRCodePlatformSettings();
		}
		
		return settings;
	}
	
	public Mode getMode () {
		return mode;
	}
	
	public void setMode(Mode mode) {
		this.mode = mode;
	}
	
	public boolean doesTrustAllCertificates() {
		return trustAllCertificates;
	}
	
	public void trustAllCertificates (boolean trustAllCertificates) {
		this.trustAllCertificates = trustAllCertificates;
	}

    public void setSupportedCodeTypes(List<ParsedResultType> types) {
        // The list is stored as given, with no copy and no null check.
        mSupportedCodeTypes = types;
    }

    public List<ParsedResultType> getSupportedCodeTypes() {
        return mSupportedCodeTypes;
    }

	public enum Mode { Production, Test };
}
