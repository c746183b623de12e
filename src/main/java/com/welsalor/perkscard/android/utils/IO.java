package com.welsalor.perkscard.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IO {

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 */
	public static String readInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			is.close();
		}
		return out.toString("UTF-8");
	}
}
