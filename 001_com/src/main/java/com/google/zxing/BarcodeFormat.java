/*
 * Defines a fixed set of barcode format constants as single shared instances. Each constant's
 * constructor registers itself in a shared static table keyed by its name, so valueOf can turn a
 * name string back into that same instance. getName and toString both return that key, while
 * getNiceName gives a display label.
 */
package com.google.zxing;

import java.io.Serializable;
import java.util.Hashtable;

public final class BarcodeFormat implements Serializable {

	private static final long serialVersionUID = -2530643630662519100L;
	/**
	 * Must be declared before the constants: static initializers run in textual order, so each
	 * constructor's put needs this table to exist already.
	 */
	private static final Hashtable VALUES = new Hashtable();

	public static final BarcodeFormat QR_CODE = new BarcodeFormat("QR_CODE",
			"QR Code");
	public static final BarcodeFormat DATA_MATRIX = new BarcodeFormat(
			"DATA_MATRIX", "Data Matrix");
	public static final BarcodeFormat UPC_E = new BarcodeFormat("UPC_E",
			"UPC E");
	public static final BarcodeFormat UPC_A = new BarcodeFormat("UPC_A",
			"UPC A");
	public static final BarcodeFormat EAN_8 = new BarcodeFormat("EAN_8",
			"EAN 8");
	public static final BarcodeFormat EAN_13 = new BarcodeFormat("EAN_13",
			"EAN 13");
	public static final BarcodeFormat UPC_EAN_EXTENSION = new BarcodeFormat(
			"UPC_EAN_EXTENSION", "UPC EAN Extension");
	public static final BarcodeFormat CODE_128 = new BarcodeFormat("CODE_128",
			"Code 128");
	public static final BarcodeFormat CODE_39 = new BarcodeFormat("CODE_39",
			"Code 39");
	public static final BarcodeFormat CODE_93 = new BarcodeFormat("CODE_93",
			"Code 93");
	public static final BarcodeFormat CODABAR = new BarcodeFormat("CODABAR",
			"Codabar");
	public static final BarcodeFormat ITF = new BarcodeFormat("ITF", "ITF");
	public static final BarcodeFormat RSS14 = new BarcodeFormat("RSS14",
			"RSS14");
	public static final BarcodeFormat PDF417 = new BarcodeFormat("PDF417",
			"PDF417");
	public static final BarcodeFormat RSS_EXPANDED = new BarcodeFormat(
			"RSS_EXPANDED", "RSS Expanded");
	public static final BarcodeFormat NFC = new BarcodeFormat( "NFC", "NFC" );
	
	private final String name;
	private final String niceName;

	private BarcodeFormat(String name, String niceName) {
		this.name = name;
		this.niceName = niceName;
		// A repeated name would overwrite the earlier entry.
		VALUES.put(name, this);
	}

	public String getName() {
		return this.name;
	}

	public String getNiceName() {
		return this.niceName;
	}

	public String toString() {
		return this.name;
	}

	/**
	 * Only key names are stored, so valueOf("EAN_8") returns EAN_8 but valueOf("EAN 8") throws, as
	 * do null and "".
	 */
	public static BarcodeFormat valueOf(String name) {
		if (name == null || name.length() == 0)
			throw new IllegalArgumentException();
		BarcodeFormat result = (BarcodeFormat) VALUES.get(name);
		if (result == null)
			throw new IllegalArgumentException();
		return result;
	}
}
